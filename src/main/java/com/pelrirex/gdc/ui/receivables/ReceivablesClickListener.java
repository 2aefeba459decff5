/*
 * A stateless View.OnClickListener shared as the single static instance that getInstance returns.
 * Each click passes the View to the static BaseReceivablesActivity$1.handleClick.
 */
package com.pelrirex.gdc.ui.receivables;

import android.view.View;

final class ReceivablesClickListener implements View.OnClickListener {
    private static final ReceivablesClickListener INSTANCE = new ReceivablesClickListener();

    private ReceivablesClickListener() {
    }

    public static View.OnClickListener getInstance() {
        return INSTANCE;
    }

    @Override
    public void onClick(View view) {
        BaseReceivablesActivity$1.handleClick(view);
    }
}
