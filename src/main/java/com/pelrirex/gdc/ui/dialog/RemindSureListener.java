/*
 * Click adapter that hands a sure-button click to RemindDialog.onSureClicked. It passes along the
 * sure TextView it was created for, so the dialog's extra sure listener receives that TextView as
 * well as the clicked view.
 */
package com.pelrirex.gdc.ui.dialog;

import android.view.View;
import android.widget.TextView;

final class RemindSureListener implements View.OnClickListener {

    private final RemindDialog dialog;
    private final TextView view;

    private RemindSureListener(RemindDialog dialog, TextView view) {
        this.dialog = dialog;
        this.view = view;
    }

    public static View.OnClickListener create(RemindDialog dialog, TextView view) {
        return new RemindSureListener(dialog, view);
    }

    @Override
    public void onClick(View v) {
        dialog.onSureClicked(view, v);
    }
}
