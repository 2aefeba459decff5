package com.pelrirex.gdc;

import android.content.Context;

import java.io.File;

/**
 * Settings of the page and event tracking (GdcTracker): the application context, debug logging
 * and the folder (with its size limit) where records may be kept.
 */
public class GdcAgent {
    static Context appContext;
    static boolean debugMode;
    static File cacheDir;
    static long cacheLimit;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setCacheDir(File dir, long maxBytes) {
        cacheDir = dir;
        cacheLimit = maxBytes;
    }
}
