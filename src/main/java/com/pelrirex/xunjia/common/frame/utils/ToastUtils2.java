/*
 * Shows in-screen message bars through ToastHelper. The error family ends in showErrorToast, the
 * success family in showNormalToast, and two methods resolve explicit colour resources for
 * showColoredToast. Each of the four methods that call ToastHelper returns without effect when the
 * activity is null or finishing. Integer arguments in the two families go through text(), which
 * tells string resources from numeric error codes by the top byte of the value. The container is
 * handed on only when it is a ViewGroup.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Alert bars shown at the top of a screen's container (the screens' "llAlert" layouts): red for
 * errors and warnings, green for success and tips.
 */
public class ToastUtils2 {

    /**
     * Anything that is not a ViewGroup, null included, becomes null, so callers may pass any view
     * found by id.
     */
    private static ViewGroup group(View v) {
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    /** The text of a string resource; an error code that is no resource is shown with the service error text. */
    private static String text(Activity a, int resId) {
        // Android resource ids carry a nonzero package number in their top byte (app resources
        // begin with 0x7f). A small code such as 404 gives 404 >>> 24 = 0, so it shows the service
        // error text followed by (404). An id like 0x7f0a0012 gives 0x7f and is looked up. A
        // negative code has its top bit set, so it takes the lookup path.
        if ((resId >>> 24) == 0) {
            return a.getResources().getString(com.pelrirex.xunjia.R.string.error_service) + "(" + resId + ")";
        }
        return a.getResources().getString(resId);
    }

    // ----- errors and warnings (red) -----

    public static void showAlert(Activity a, String msg, View container) {
        // A null or finishing activity gets no bar, so calls that arrive after the screen has
        // begun to close show nothing.
        if (a == null || a.isFinishing()) {
            return;
        }
        ToastHelper.showErrorToast(a, msg, group(container));
    }

    /**
     * Resolves the number with text() before the String form runs its activity check.
     */
    public static void showAlert(Activity a, int resId, View container) { showAlert(a, text(a, resId), container); }
    /**
     * Every overload from here to the success section forwards to one of the two showAlert forms,
     * so all of them show the same showErrorToast bar, and a change to showAlert changes them all.
     */
    public static void show(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void show(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showError(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showError(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showToast(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showToast(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showToastRes(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showAlertText(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showAlertText(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showAlertMessage(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showAlertMessage(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showAlertRes(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showAlertTip(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showAlertTip(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showErrorAlert(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showErrorAlert(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showErrorText(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showErrorText(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showErrorMessage(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showErrorMessage(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showWarning(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showWarning(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showWarn(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showWarn(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showWarnText(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showMessage(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showErrorToast(Activity a, int resId, View container) { showAlert(a, resId, container); }
    public static void showErrorToast(Activity a, String msg, View container) { showAlert(a, msg, container); }
    public static void showMessage(Activity a, String msg, View container) { showAlert(a, msg, container); }

    // ----- success and tips (green) -----

    public static void showSuccess(Activity a, String msg, View container) {
        if (a == null || a.isFinishing()) {
            return;
        }
        ToastHelper.showNormalToast(a, msg, group(container));
    }

    /**
     * Resolves the number with text(), then takes the String path.
     */
    public static void showSuccess(Activity a, int resId, View container) { showSuccess(a, text(a, resId), container); }
    /**
     * Each overload below forwards to a showSuccess form, and from there to
     * ToastHelper.showNormalToast.
     */
    public static void showSuccessToast(Activity a, int resId, View container) { showSuccess(a, resId, container); }
    public static void showSuccessToast(Activity a, String msg, View container) { showSuccess(a, msg, container); }
    public static void showTip(Activity a, int resId, View container) { showSuccess(a, resId, container); }
    public static void showTip(Activity a, String msg, View container) { showSuccess(a, msg, container); }
    public static void showTipRes(Activity a, int resId, View container) { showSuccess(a, resId, container); }
    public static void showInlineTip(Activity a, int resId, View container) { showSuccess(a, resId, container); }
    public static void showInlineTip(Activity a, String msg, View container) { showSuccess(a, msg, container); }
    public static void showInfo(Activity a, int resId, View container) { showSuccess(a, resId, container); }
    public static void showInfo(Activity a, String msg, View container) { showSuccess(a, msg, container); }
    public static void showNotice(Activity a, int resId, View container) { showSuccess(a, resId, container); }
    public static void showNotice(Activity a, String msg, View container) { showSuccess(a, msg, container); }

    /** A bar of the given colour resource. */
    public static void showColorTip(Activity a, int colorRes, String msg) {
        if (a == null || a.isFinishing()) {
            return;
        }
        // The colour resource is resolved to a colour value here. The fourth argument is a fixed
        // value in the slot that showMessage fills with a resolved text colour, and no container
        // is given.
        ToastHelper.showColoredToast(a, a.getResources().getColor(colorRes), msg, 0xffffffff, null);
    }

    /** A bar with the given colour resources, in the container. */
    public static void showMessage(Activity a, int colorRes, String msg, int textColorRes, View container) {
        if (a == null || a.isFinishing()) {
            return;
        }
        // Both colour resources are resolved to colour values before the call, so callers pass
        // resource ids, not colours.
        ToastHelper.showColoredToast(a, a.getResources().getColor(colorRes), msg,
                a.getResources().getColor(textColorRes), group(container));
    }
}
