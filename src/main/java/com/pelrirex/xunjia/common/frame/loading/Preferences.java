/*
 * Static wrappers over Context.getSharedPreferences. Each call opens the named file in private
 * mode, then either reads one key with a fixed or given fallback, or writes one key and commits at
 * once.
 */
package com.pelrirex.xunjia.common.frame.loading;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value in a named SharedPreferences file. Missing values read as "", 0 or
 * the given default.
 */
public class Preferences {

    /**
     * The file is looked up again on every call, so callers can pass any file name and keep no
     * handle.
     */
    private static SharedPreferences prefs(Context ctx, String file) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String file, String key) {
        return prefs(ctx, file).getString(key, "");
    }

    public static void putString(Context ctx, String file, String key, String value) {
        // commit() writes to disk synchronously on the calling thread, and its success flag is
        // dropped.
        prefs(ctx, file).edit().putString(key, value).commit();
    }

    public static int getInt(Context ctx, String file, String key) {
        // A missing key reads as 0, so a stored 0 and an absent key cannot be told apart;
        // getString likewise returns "" for both.
        return prefs(ctx, file).getInt(key, 0);
    }

    public static void putInt(Context ctx, String file, String key, int value) {
        prefs(ctx, file).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context ctx, String file, String key, boolean defValue) {
        return prefs(ctx, file).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String file, String key, boolean value) {
        prefs(ctx, file).edit().putBoolean(key, value).commit();
    }
}
