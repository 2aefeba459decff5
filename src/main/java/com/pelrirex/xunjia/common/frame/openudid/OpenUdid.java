package com.pelrirex.xunjia.common.frame.openudid;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;

/**
 * The device's open UDID: kept in the "openudid_prefs" preferences (which OpenUDID_service hands
 * to other apps); made once from the Android id, or at random when there is none.
 */
public class OpenUdid {

    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String openUdid;

    /** Reads the stored id, or makes and stores one. */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() < 15 || "9774d56d682e549c".equals(id)) {
                id = Long.toHexString(new SecureRandom().nextLong());
            }
            prefs.edit().putString(KEY, id).apply();
        }
        openUdid = id;
    }

    public static boolean isInitialized() {
        return openUdid != null;
    }

    /** The id; null before init. */
    public static String getOpenUdid() {
        return openUdid;
    }

    public static String getId() { return getOpenUdid(); }
    public static String getUdid() { return getOpenUdid(); }
}
