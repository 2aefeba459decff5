/*
 * An Action1 over Void that forwards its argument to onFastPaymentSelected on the
 * ReceivablesActivity captured by create, so it can subscribe directly to a Void stream.
 */
package com.pelrirex.gdc.ui.receivables;

import rx.functions.Action1;

final class ReceivablesDataAction implements Action1<Void> {
    private final ReceivablesActivity activity;

    private ReceivablesDataAction(ReceivablesActivity activity) {
        this.activity = activity;
    }

    public static Action1<Void> create(ReceivablesActivity activity) {
        return new ReceivablesDataAction(activity);
    }

    @Override
    public void call(Void aVoid) {
        activity.onFastPaymentSelected(aVoid);
    }
}
