/*
 * Static helpers that show short or long toasts from a string or a string resource; the overloads
 * without a context use AppContext.getContext, and all end in show, which drops the toast when the
 * context is null or the text is null or empty.
 */
package com.pelrirex.basemodule;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelrirex.network.utils.AppContext;

/**
 * Toasts of the v3 screens; without a context the application context is used.
 */
public class ToastUtil {

    public static void showToast(String msg) {
        show(AppContext.getContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        showToastRes(resId);
    }

    public static void showToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId) {
        // Unlike the String overloads, this one needs a non-null context, since getString is
        // called on it before show checks it.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        Context context = AppContext.getContext();
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String msg) {
        show(AppContext.getContext(), msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // The application context is used, so the toast holds no reference to an activity.
        Toast.makeText(context.getApplicationContext(), msg, duration).show();
    }
}
