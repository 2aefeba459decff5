/*
 * Loader that shows progress in a modal ProgressDialog instead of a page overlay. The Loader
 * methods only track the loading flag, so the dialog appears only through showLoading or
 * updateDialog. dismissDialog drops the dialog so that the next show builds a new one.
 */
package com.pelrirex.gdc.ui.loading;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Dialog加载实现者
 * 仅仅支持Dialog显示
 */
public class DialogLoader extends AbstractLoader {

    private ProgressDialog dialog;
    private boolean loading;

    public DialogLoader(Context context) {
        super(context);
    }

    @Override
    public void setLoading(ViewGroup root, boolean loading) {
        // Only records the flag; root is ignored and no dialog is shown.
        this.loading = loading;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setRetryListener(ReloadListener listener) {

    }

    @Override
    public void showState(int state) {

    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void showLoading(Context context, boolean show) {
        showLoading(context, show, "加载中");
    }

    public void showLoading(Context context, boolean show, String message) {

        updateDialog(context, show, message, false);
    }


    /**
     * The dialog is created once, so context and cancelOnclick take effect only on that first call
     * until dismissDialog clears it. Later calls reshow it if hidden and always replace the
     * message. Hiding keeps the instance for reuse.
     */
    public void updateDialog(Context context, boolean show, String message, boolean cancelOnclick) {

        if (show) {
            if (dialog == null) {
                dialog = ProgressDialog.show(context, message, cancelOnclick);
            }

            if (!dialog.isShowing()) {
                dialog.show();
            }
            dialog.setMessage(message);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Dropping the reference makes the next show create a fresh dialog with the new cancel
            // setting.
            dialog = null;
        }
    }


}
