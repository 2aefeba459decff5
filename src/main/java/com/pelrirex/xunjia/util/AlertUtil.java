/*
 * Static helpers that show the older screens' notice bars inside the given container by passing
 * each call to ToastHelper or ToastUtils2. Several names lead to the same bar: show, showAlert and
 * showError give an error bar, and showAlertMessage and showNotice give a normal bar. Warning and
 * success bars can only be shown by string resource id.
 */
package com.pelrirex.xunjia.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelrirex.xunjia.common.frame.utils.ToastHelper;

/** The error/notice bars of the older screens (v1), shown in the screen's alert layout. */
public class AlertUtil {

    public static void show(Activity activity, String message, ViewGroup container) {
        ToastHelper.showErrorToast(activity, message, container);
    }

    public static void showAlert(Activity activity, String message, ViewGroup container) {
        ToastHelper.showErrorToast(activity, message, container);
    }

    /**
     * Same error bar as the text form, with the message given as a string resource id.
     */
    public static void showAlert(Activity activity, int messageRes, ViewGroup container) {
        ToastHelper.showErrorToastRes(activity, messageRes, container);
    }

    public static void showError(Activity activity, String message, ViewGroup container) {
        ToastHelper.showErrorToast(activity, message, container);
    }

    public static void showErrorRes(Activity activity, int messageRes, ViewGroup container) {
        ToastHelper.showErrorToastRes(activity, messageRes, container);
    }

    public static void showAlertMessage(Activity activity, String message, ViewGroup container) {
        ToastHelper.showNormalToast(activity, message, container);
    }

    public static void showNotice(Activity activity, String message, ViewGroup container) {
        ToastHelper.showNormalToast(activity, message, container);
    }

    /**
     * Warning and success go through ToastUtils2 instead of ToastHelper and have no text overload.
     */
    public static void showWarning(Activity activity, int messageRes, ViewGroup container) {
        com.pelrirex.xunjia.common.frame.utils.ToastUtils2.showWarning(activity, messageRes, container);
    }

    public static void showSuccess(Activity activity, int messageRes, ViewGroup container) {
        com.pelrirex.xunjia.common.frame.utils.ToastUtils2.showSuccess(activity, messageRes, container);
    }

    /**
     * Resource-id form of show; it makes the same call as showAlert(int) and showErrorRes.
     */
    public static void show(Activity activity, int messageRes, ViewGroup container) {
        ToastHelper.showErrorToastRes(activity, messageRes, container);
    }
}
