/*
 * A ReloadListener that routes each onRetry call to onLoadingRetry on the captured
 * ReceivablesOrderActivity, passing retryType through. That method does not use the type and
 * always refetches the order.
 */
package com.pelrirex.gdc.ui.receivables;

import com.pelrirex.gdc.ui.loading.ReloadListener;

final class OrderLoadingListener implements ReloadListener {
    private final ReceivablesOrderActivity activity;

    private OrderLoadingListener(ReceivablesOrderActivity activity) {
        this.activity = activity;
    }

    public static ReloadListener create(ReceivablesOrderActivity activity) {
        return new OrderLoadingListener(activity);
    }

    @Override
    public void onRetry(int retryType) {
        activity.onLoadingRetry(retryType);
    }
}
