package com.pelrirex.gdc;

import android.content.Context;

import com.pelrirex.gdc.app.AppHolder;
import com.pelrirex.gdc.network.NetworkConfig;

import java.io.File;

/**
 * Sets up the receivables module when the host app starts: its context, the server it calls (the
 * "xunjia.api" setting, the host's API base) and its HTTP cache (folder and size limit).
 */
public class GdcAgent {
    public static void init(Context context) {
        AppHolder.context = context.getApplicationContext();
        NetworkConfig.setBaseUrl(System.getProperty("xunjia.api", "http://127.0.0.1:8080"));
    }

    /** The module has no debug output of its own. */
    public static void setDebugMode(boolean debug) {
    }

    public static void setCacheDir(File dir, long maxBytes) {
        NetworkConfig.setCache(dir, maxBytes);
    }
}
