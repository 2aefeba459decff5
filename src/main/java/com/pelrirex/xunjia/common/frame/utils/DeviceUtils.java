package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.provider.Settings;

/** The device's id (the Android id) for the statistics labels. */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
