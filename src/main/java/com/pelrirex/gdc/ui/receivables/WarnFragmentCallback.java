package com.pelrirex.gdc.ui.receivables;

import com.pelrirex.gdc.ui.receivables.fragment.ClickListener;

/**
 * A click from the order fragment replaces it with the warning fragment.
 */
final class WarnFragmentCallback implements ClickListener {
    private final ReceivablesOrderActivity activity;

    private WarnFragmentCallback(ReceivablesOrderActivity activity) {
        this.activity = activity;
    }

    public static ClickListener create(ReceivablesOrderActivity activity) {
        return new WarnFragmentCallback(activity);
    }

    @Override
    public void onClick() {
        activity.showWarnFragment();
    }
}
