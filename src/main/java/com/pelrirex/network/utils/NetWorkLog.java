/*
 * Wraps android.util.Log behind the public DEBUG switch: d, i and json log only while it is true,
 * while e always logs.
 */
package com.pelrirex.network.utils;

import android.util.Log;

/**
 * Log of the v3 network layer; json() logs a response body.
 */
public class NetWorkLog {
    private static final String TAG = "NetWork";
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null message into the text "null" instead of passing null to
            // Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void json(String json) {
        if (DEBUG) {
            Log.d(TAG, String.valueOf(json));
        }
    }
}
