/*
 * An Action1 over ShareImage that forwards each value to handleSuccess on the BaseQRCodeActivity$1
 * listener given to create. Apart from that listener it keeps no state.
 */
package com.pelrirex.gdc.ui.receivables;

import com.pelrirex.gdc.util.ViewShare.ShareImage;

import rx.functions.Action1;

final class QRCodeSuccessAction implements Action1<ShareImage> {
    private final BaseQRCodeActivity$1 listener;

    private QRCodeSuccessAction(BaseQRCodeActivity$1 listener) {
        this.listener = listener;
    }

    public static Action1<ShareImage> create(BaseQRCodeActivity$1 listener) {
        return new QRCodeSuccessAction(listener);
    }

    @Override
    public void call(ShareImage s) {
        listener.handleSuccess(s);
    }
}
