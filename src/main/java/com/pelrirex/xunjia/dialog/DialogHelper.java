/*
 * Wraps AlertDialog.Builder around the context given at construction and reports button taps to
 * small listener interfaces. Both builders return the dialog without showing it, so the caller
 * must call show(). The platform's OK and Cancel strings label the buttons.
 */
package com.pelrirex.xunjia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds the warning dialogs of the newer screens: confirm/cancel, or a single OK. */
public class DialogHelper {
    private final Context mContext;

    public interface OnDlgClickListener {
        void onConfirm();

        void onCancel();
    }

    public interface OnDlgOkClickListener {
        void onConfirm(Object o);
    }

    public DialogHelper(Context context) {
        mContext = context;
    }

    /** A message with OK (onConfirm) and Cancel (onCancel). */
    public Dialog createWarnDlgNew(String msg, final OnDlgClickListener listener) {
        // Both buttons close the dialog, as AlertDialog buttons do. Closing it with Back or an
        // outside touch calls neither listener method.
        return new AlertDialog.Builder(mContext)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener is allowed; the buttons then only close the dialog.
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .create();
    }

    /** A title and message with a single OK; not cancellable unless cancelable is true. */
    public Dialog createWarnDlgNewOk2(String title, String msg, boolean cancelable, final OnDlgOkClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The OK listener always receives null as its argument.
                            listener.onConfirm(null);
                        }
                    }
                })
                .create();
        // Set on the built dialog, this decides whether Back can close it; with false, only the OK
        // button closes it.
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
