package com.pelrirex.xunjia.util;

/** The other name the older screens (v1) use for AlertUtil. */
public class AlertHelper extends AlertUtil {

    /** A notice bar in the given colours (colour resources) in the screen's view of that id. */
    public static void showTipAlert(android.app.Activity activity, int colorRes, String message, int textColorRes, int containerId) {
        android.content.res.Resources res = activity.getResources();
        com.pelrirex.xunjia.common.frame.utils.ToastHelper.showColoredToast(activity, res.getColor(colorRes), message,
                res.getColor(textColorRes), (android.view.ViewGroup) activity.findViewById(containerId));
    }
}
