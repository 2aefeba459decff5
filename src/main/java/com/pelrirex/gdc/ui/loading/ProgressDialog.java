/*
 * Small modal progress dialog with an optional message. The static show stores the message and the
 * cancelable flag on the new instance before showing, because onCreate runs during that first show
 * and applies them to the inflated view.
 */
package com.pelrirex.gdc.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelrirex.gdc.R;

/**
 * Dialog加载进度对话框
 */
public class ProgressDialog extends Dialog {

    private TextView messageView;
    private String message;
    boolean cancelable;

    protected ProgressDialog(Context context) {
        super(context, R.style.WalletDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_progress);
        messageView = (TextView) findViewById(R.id.text);

        setMessage(message);
        setCancelable(cancelable);
    }


    /**
     * Requires onCreate to have run, since messageView is assigned there. Null, empty and
     * whitespace-only text hide the view. For example, "  " hides the view although its text is
     * still set, and null leaves the old text in place.
     */
    public void setMessage(String msg) {
        messageView.setVisibility(TextUtils.isEmpty(msg) || TextUtils.isEmpty(msg.trim()) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
    }


    public static ProgressDialog show(Context context, String message, boolean cancelAble) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.message = message;
        dialog.cancelable = cancelAble;
        dialog.show();

        return dialog;
    }

}
