package com.pelrirex.gdc.util;

import android.util.Log;

/**
 * Debug log of the receivables module.
 */
public class AppLog {
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
