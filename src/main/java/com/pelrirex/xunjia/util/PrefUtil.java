package com.pelrirex.xunjia.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The older screens' (v1) stored settings. */
public class PrefUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xunjia_v1", Context.MODE_PRIVATE);
    }

    /** The newest sent group message (text and time), shown in the message centre. */
    public static void saveLastGroupMsg(Context context, String content, String createTime) {
        prefs(context).edit().putString("last_group_msg", content).putString("last_group_msg_time", createTime).apply();
    }

    /** The account was activated (avatar uploaded) by this user. */
    public static void saveActivated(Context context) {
        prefs(context).edit().putBoolean("activated", true).apply();
    }
}
