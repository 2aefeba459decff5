/*
 * An Action1 over Throwable that forwards each error to onShareError on the captured
 * BaseQRCodeActivity. Its shape fits the error argument of an RxJava subscribe call.
 */
package com.pelrirex.gdc.ui.receivables;

import rx.functions.Action1;

final class QRCodeErrorAction implements Action1<Throwable> {
    private final BaseQRCodeActivity activity;

    private QRCodeErrorAction(BaseQRCodeActivity activity) {
        this.activity = activity;
    }

    public static Action1<Throwable> create(BaseQRCodeActivity activity) {
        return new QRCodeErrorAction(activity);
    }

    @Override
    public void call(Throwable throwable) {
        activity.onShareError(throwable);
    }
}
