/*
 * An Action1 over Void whose call forwards its argument to onFastPaymentSelected on the captured
 * BaseReceivablesActivity. The private constructor leaves create as the only way to build one.
 */
package com.pelrirex.gdc.ui.receivables;

import rx.functions.Action1;

final class BaseReceivablesRefreshAction implements Action1<Void> {
    private final BaseReceivablesActivity activity;

    private BaseReceivablesRefreshAction(BaseReceivablesActivity activity) {
        this.activity = activity;
    }

    public static Action1<Void> create(BaseReceivablesActivity activity) {
        return new BaseReceivablesRefreshAction(activity);
    }

    @Override
    public void call(Void aVoid) {
        activity.onFastPaymentSelected(aVoid);
    }
}
