/*
 * Holds one Context for the v3 network code, plus the package name, version and Android id read
 * from it. The static block and getContext both fall back to the running Application, found by
 * reflection on ActivityThread, so the values can fill in without an explicit init. init can also
 * set them from a given context. The string, file and network helpers all go through getContext,
 * so they use whichever context was set last.
 */
package com.pelrirex.network.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;

/**
 * The application context of the v3 modules and the facts read from it once (version, package,
 * device id). The context is the running Application unless init() gave another.
 */
public class AppContext {

    private static Context sContext;

    public static String APP_VERSION_NAME = "";
    public static int APP_VERSION_CODE = 0;
    public static String APP_PACKAGE_NAME = "";
    public static String DEVICE_ID = "";

    static {
        Context context = currentApplication();
        if (context != null) {
            init(context);
        }
    }

    public static void init(Context context) {
        // The application context is kept in place of, say, an Activity, so the static field does
        // not hold a screen. A context whose application context is null is kept as given.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        APP_PACKAGE_NAME = sContext.getPackageName();
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(APP_PACKAGE_NAME, 0);
            APP_VERSION_NAME = info.versionName == null ? "" : info.versionName;
            APP_VERSION_CODE = info.versionCode;
        } catch (Exception e) {
            // A failed package lookup is logged and leaves the version fields unchanged: empty and
            // zero on the first init.
            NetWorkLog.e("AppContext", "" + e);
        }
        String androidId = Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        DEVICE_ID = androidId == null ? "" : androidId;
    }

    private static Context currentApplication() {
        try {
            // Any reflection failure yields null, and callers then skip init.
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Context getContext() {
        if (sContext == null) {
            Context context = currentApplication();
            if (context != null) {
                init(context);
            }
        }
        return sContext;
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static File getExternalFilesDir(String type) {
        return getContext().getExternalFilesDir(type);
    }

    public static boolean isNetworkAvailable() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
