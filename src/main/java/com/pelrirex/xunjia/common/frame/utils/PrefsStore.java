/*
 * Reads and writes booleans and longs in the context's default SharedPreferences, fetched once in
 * the constructor. Getters return the given default when the key is missing, and each setter
 * writes one key per call.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences (settings such as automatic update download, install time).
 */
public class PrefsStore {
    private final SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes to storage before it returns, so the calling thread waits for the write.
        prefs.edit().putBoolean(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }
}
