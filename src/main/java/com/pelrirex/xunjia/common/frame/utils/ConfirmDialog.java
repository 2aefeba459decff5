package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;

import com.pelrirex.xunjia.R;

/**
 * The confirm dialog with the message and both button texts given at once (ConfirmDialog2's
 * dialog), and the app's "new version, please log in again" notice or log-out question.
 */
public class ConfirmDialog extends ConfirmDialog2 {

    public abstract static class ConfirmListener extends ConfirmDialog2.ConfirmListener {
    }

    public abstract static class ConfirmCallback extends ConfirmListener {
    }

    public ConfirmDialog(Context context) {
        super(context);
    }

    /** Asks to log out and log in again (log-out, password changed). */
    public ConfirmDialog(Context context, ConfirmCallback callback) {
        this(context, callback, true);
    }

    /** Not cancelable: the notice after the app was updated (the user is logged out already); else the log-out question. */
    public ConfirmDialog(Context context, ConfirmCallback callback, boolean cancelable) {
        super(context);
        createDialog(context.getString(cancelable ? R.string.confirm_logout_notice : R.string.confirm_relogin_notice), callback);
        setCancelable(cancelable);
    }

    /** A message with the given "cancel" and "OK" texts. */
    public ConfirmDialog create(String message, String cancelText, String okText, ConfirmListener listener) {
        createDialog(message, cancelText, okText, listener);
        return this;
    }

    public ConfirmDialog build(String message, String cancelText, String okText, ConfirmListener listener) { return create(message, cancelText, okText, listener); }
    public ConfirmDialog setButtons(String message, String cancelText, String okText, ConfirmListener listener) { return create(message, cancelText, okText, listener); }
    public ConfirmDialog setup(String message, String cancelText, String okText, ConfirmListener listener) { return create(message, cancelText, okText, listener); }

    /** A title and message; with onlyOk the cancel button is hidden. */
    public ConfirmDialog createDialog(String title, String message, boolean onlyOk) {
        setContent(title, message, onlyOk);
        return this;
    }
}
