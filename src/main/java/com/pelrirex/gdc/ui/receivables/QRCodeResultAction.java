/*
 * An Action1 over ShareImage that passes each value to onShareResult on the BaseQRCodeActivity
 * held in its final field. The constructor is private, so create is the only entry point.
 */
package com.pelrirex.gdc.ui.receivables;

import com.pelrirex.gdc.util.ViewShare.ShareImage;

import rx.functions.Action1;

final class QRCodeResultAction implements Action1<ShareImage> {
    private final BaseQRCodeActivity activity;

    private QRCodeResultAction(BaseQRCodeActivity activity) {
        this.activity = activity;
    }

    public static Action1<ShareImage> create(BaseQRCodeActivity activity) {
        return new QRCodeResultAction(activity);
    }

    @Override
    public void call(ShareImage shareImage) {
        activity.onShareResult(shareImage);
    }
}
