/*
 * An Action1 over Void that hands each emission to onAlipaySelected on the BaseReceivablesActivity
 * given to create. It keeps that activity in a final field for its whole lifetime.
 */
package com.pelrirex.gdc.ui.receivables;

import rx.functions.Action1;

final class BaseReceivablesShowAction implements Action1<Void> {
    private final BaseReceivablesActivity activity;

    private BaseReceivablesShowAction(BaseReceivablesActivity activity) {
        this.activity = activity;
    }

    public static Action1<Void> create(BaseReceivablesActivity activity) {
        return new BaseReceivablesShowAction(activity);
    }

    @Override
    public void call(Void aVoid) {
        activity.onAlipaySelected(aVoid);
    }
}
