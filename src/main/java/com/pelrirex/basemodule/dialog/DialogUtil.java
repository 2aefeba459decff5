package com.pelrirex.basemodule.dialog;

import android.content.Context;

/**
 * Shortcuts for the base module's dialogs.
 */
public class DialogUtil {

    /**
     * A notice with only a confirm button that closes it.
     */
    public static void showRemindDialog(Context context, String msg) {
        new android.app.AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", null).show();
    }

    public static void showRemindDialog(Context context, String msg, RemindDialog.OnDialogListener listener) {
        RemindDialog.show(context, new RemindDialog.RemindContent("提示", msg, "取消", "确定"), listener);
    }

    public static void showWithHeadDialog(Context context, String imageUrl, String name, String company, WithHeadDialog.OnDialogListener listener) {
        WithHeadDialog.show(context, imageUrl, name, company, listener);
    }
}
