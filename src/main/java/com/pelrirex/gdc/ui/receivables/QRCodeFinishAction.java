/*
 * An Action0 that takes no input and calls dismissLoading on the BaseQRCodeActivity passed to
 * create each time it is invoked.
 */
package com.pelrirex.gdc.ui.receivables;

import rx.functions.Action0;

final class QRCodeFinishAction implements Action0 {
    private final BaseQRCodeActivity activity;

    private QRCodeFinishAction(BaseQRCodeActivity activity) {
        this.activity = activity;
    }

    public static Action0 create(BaseQRCodeActivity activity) {
        return new QRCodeFinishAction(activity);
    }

    @Override
    public void call() {
        activity.dismissLoading();
    }
}
