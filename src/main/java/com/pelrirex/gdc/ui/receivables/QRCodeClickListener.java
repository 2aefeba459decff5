/*
 * A TopBar.OnLeftClickListener whose onClick passes the clicked View to onShareClicked on the
 * BaseQRCodeActivity given to create. The captured activity is its only state.
 */
package com.pelrirex.gdc.ui.receivables;

import android.view.View;

import com.pelrirex.gdc.ui.TopBar;

final class QRCodeClickListener implements TopBar.OnLeftClickListener {
    private final BaseQRCodeActivity activity;

    private QRCodeClickListener(BaseQRCodeActivity activity) {
        this.activity = activity;
    }

    public static TopBar.OnLeftClickListener create(BaseQRCodeActivity activity) {
        return new QRCodeClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onShareClicked(view);
    }
}
