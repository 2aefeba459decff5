/*
 * A ClickListener that calls onBackAction on the ReceivablesOrderActivity passed to create on
 * every click. That method pops the fragment back stack or finishes the activity.
 */
package com.pelrirex.gdc.ui.receivables;

import com.pelrirex.gdc.ui.receivables.fragment.ClickListener;

final class BackStackCallback implements ClickListener {
    private final ReceivablesOrderActivity activity;

    private BackStackCallback(ReceivablesOrderActivity activity) {
        this.activity = activity;
    }

    public static ClickListener create(ReceivablesOrderActivity activity) {
        return new BackStackCallback(activity);
    }

    @Override
    public void onClick() {
        activity.onBackAction();
    }
}
