/*
 * An Action1 over ShareImage that pairs a BaseQRCodeActivity with a second Action1. On each call
 * it hands both the stored action and the incoming ShareImage to the activity's callbackIfPresent,
 * which decides whether the stored action runs.
 */
package com.pelrirex.gdc.ui.receivables;

import com.pelrirex.gdc.util.ViewShare.ShareImage;

import rx.functions.Action1;

final class QRCodeResultChainAction implements Action1<ShareImage> {
    private final BaseQRCodeActivity activity;
    private final Action1<ShareImage> action;

    private QRCodeResultChainAction(BaseQRCodeActivity activity, Action1<ShareImage> action) {
        this.activity = activity;
        this.action = action;
    }

    public static Action1<ShareImage> create(BaseQRCodeActivity activity, Action1<ShareImage> action) {
        return new QRCodeResultChainAction(activity, action);
    }

    @Override
    public void call(ShareImage shareImage) {
        activity.callbackIfPresent(action, shareImage);
    }
}
