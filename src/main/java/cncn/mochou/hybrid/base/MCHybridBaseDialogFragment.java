/*
 * Base dialog fragment whose setters only record gravity and outside-tap behaviour in fields.
 * onStart applies them to the dialog's window, so they must be set before the dialog starts for
 * that showing to use them.
 */
package cncn.mochou.hybrid.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog fragment of the web container: its position on screen (gravity), whether a tap outside
 * closes it, and show() under its class name.
 */
public class MCHybridBaseDialogFragment extends DialogFragment {

    private int mGravity = Gravity.CENTER;
    private boolean mCanceledOnTouchOutside = true;

    public void setGravity(int gravity) {
        this.mGravity = gravity;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.mCanceledOnTouchOutside = cancel;
    }

    /**
     * The tag is the runtime class's simple name, so each subclass is tagged with its own name.
     */
    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        // No dialog exists when the fragment is not shown as one; then no window styling is done.
        if (getDialog() == null) {
            return;
        }
        getDialog().setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(mGravity);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
