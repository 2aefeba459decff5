/*
 * Click adapter that forwards a cancel-button click to RemindDialog.onCancelClicked, which runs
 * the callback and the extra cancel listener and then dismisses.
 */
package com.pelrirex.gdc.ui.dialog;

import android.view.View;

final class RemindCancelListener implements View.OnClickListener {

    private final RemindDialog dialog;

    private RemindCancelListener(RemindDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(RemindDialog dialog) {
        return new RemindCancelListener(dialog);
    }

    @Override
    public void onClick(View v) {
        dialog.onCancelClicked(v);
    }
}
