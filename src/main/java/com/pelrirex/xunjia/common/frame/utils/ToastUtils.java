/*
 * Shows short toasts on one of two contexts. The one-argument forms use AppUtils.getContext and do
 * nothing when it is null; the two-argument forms use the context the caller passes.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.widget.Toast;

/** Plain short toasts on the application's context. */
public class ToastUtils {

    public static void show(String msg) {
        Context c = AppUtils.getContext();
        if (c != null) {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(int resId) {
        Context c = AppUtils.getContext();
        if (c != null) {
            Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortToast(String msg) { show(msg); }
    public static void showToast(String msg) { show(msg); }

    /**
     * The caller's context is used as passed, with no null check, unlike the one-argument forms.
     */
    public static void showShortToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context c, int resId) {
        Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
    }
}
