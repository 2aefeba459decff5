package com.pelrirex.gdc.ui.receivables;

import android.widget.TextView;

import rx.functions.Action1;

/**
 * Passes the bound TextView with each event to onKeyPressed, so each instance serves exactly one
 * key view.
 */
final class ReceivablesTextAction implements Action1<Void> {
    private final ReceivablesActivity activity;
    private final TextView view;

    private ReceivablesTextAction(ReceivablesActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    public static Action1<Void> create(ReceivablesActivity activity, TextView view) {
        return new ReceivablesTextAction(activity, view);
    }

    @Override
    public void call(Void aVoid) {
        activity.onKeyPressed(view, aVoid);
    }
}
