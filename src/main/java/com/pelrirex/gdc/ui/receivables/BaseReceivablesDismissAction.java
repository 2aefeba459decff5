/*
 * An Action1 over Void that passes each emitted value straight to onWeChatSelected on the
 * BaseReceivablesActivity captured at creation. Because the constructor is private, instances come
 * only from the static create factory.
 */
package com.pelrirex.gdc.ui.receivables;

import rx.functions.Action1;

final class BaseReceivablesDismissAction implements Action1<Void> {
    private final BaseReceivablesActivity activity;

    private BaseReceivablesDismissAction(BaseReceivablesActivity activity) {
        this.activity = activity;
    }

    public static Action1<Void> create(BaseReceivablesActivity activity) {
        return new BaseReceivablesDismissAction(activity);
    }

    @Override
    public void call(Void aVoid) {
        activity.onWeChatSelected(aVoid);
    }
}
