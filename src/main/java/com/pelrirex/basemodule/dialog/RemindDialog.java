/*
 * Builds and shows an AlertDialog from a RemindContent: a title only when it is not empty, the
 * message, and a cancel and a confirm button whose empty labels fall back to default texts. Each
 * button dismisses the dialog before calling the listener, which may be null; the shown dialog is
 * returned so the caller can close it later.
 */
package com.pelrirex.basemodule.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * A question with a cancel and a confirm button.
 */
public class RemindDialog {

    public interface OnDialogListener {
        void onSure();

        void onCancel();
    }

    public static class RemindContent {
        public String title;
        public String content;
        public String cancelText;
        public String sureText;

        public RemindContent(String title, String content, String cancelText, String sureText) {
            this.title = title;
            this.content = content;
            this.cancelText = cancelText;
            this.sureText = sureText;
        }
    }

    public static AlertDialog show(Context context, RemindContent content, final OnDialogListener listener) {
        // The two-argument form is cancelable: back and touches outside close the dialog without
        // calling either listener method.
        return show(context, content, listener, true);
    }

    public static AlertDialog show(Context context, RemindContent content, final OnDialogListener listener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty or null title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(content.title)) {
            builder.setTitle(content.title);
        }
        builder.setMessage(content.content);
        // cancelable governs both the back key here and outside touches below; with false, only
        // the two buttons close the dialog.
        builder.setCancelable(cancelable);
        builder.setNegativeButton(TextUtils.isEmpty(content.cancelText) ? "取消" : content.cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setPositiveButton(TextUtils.isEmpty(content.sureText) ? "确定" : content.sureText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onSure();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }
}
