/*
 * Abstract dialog fragment that sets a frameless transparent style and then applies window
 * settings from its fields. The style is set in onCreate before the dialog exists. In
 * onActivityCreated the fragment applies outside-touch cancelling, the window width and height,
 * and gravity. Subclasses change the protected fields, and callers use the setters, before those
 * settings are applied.
 */
package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.view.Window;

import com.pelrirex.xunjia.R;

public abstract class BaseDialogFragment extends DialogFragment {

    protected float alpha = 1f;
    /**
     * Defaults to full width and content height; subclasses may overwrite these before
     * onActivityCreated runs.
     */
    protected int width = ViewGroup.LayoutParams.MATCH_PARENT;
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int gravity;
    private boolean useScreenWidth;
    private boolean canceledOnTouchOutside = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style has to be set before super.onCreate and before the dialog is created, or the
        // frameless transparent theme is not used.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialog_Transparent);
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the gravity and, if the dialog already exists, applies it at once; otherwise
     * onActivityCreated applies it later.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (getDialog() != null) {
            getDialog().getWindow().setGravity(gravity);
        }
    }

    public void showDialog(FragmentManager manager) {
        // The tag is the simple class name, so all instances of one subclass share the same tag in
        // the manager.
        super.show(manager, getClass().getSimpleName());
    }

    /**
     * Only stored; it takes effect in onActivityCreated, so a later call does not change a dialog
     * that is already set up.
     */
    public void setCanceledOnOutsideTouch(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = getDialog().getWindow();
            if (useScreenWidth) {
                width = (int) (((window.getWindowManager().getDefaultDisplay().getWidth()) * 4.2) / 5);
            }
            // Applies the width and height fields, which by default give full width and content
            // height.
            window.setLayout(width, height);
        }
        // Goes through setGravity so the stored gravity reaches the now-existing window; the
        // field's default is 0.
        setGravity(gravity);
    }
}
