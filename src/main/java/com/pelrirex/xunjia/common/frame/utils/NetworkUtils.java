/*
 * Two names for one online check; each passes the context to AppUtils.isNetworkAvailable and
 * returns its answer unchanged.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;

/** Whether the device is online. */
public class NetworkUtils {

    public static boolean isConnected(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
