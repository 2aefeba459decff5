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

    /** The user's certification photos were uploaded (the program's stored flag). */
    public static void setCertUploaded(Context context, boolean uploaded) {
        com.pelrirex.xunjia.common.frame.data.prefs.UserStore.setCertUploaded(context, uploaded);
    }

    /** Time (server seconds) of the newest messages fetched for the user ("0" before the first fetch). */
    public static String getLastMsgTime(Context context, String uid) {
        return prefs(context).getString("last_msg_time_" + uid, "0");
    }

    public static void saveLastMsgTime(Context context, String time, String uid) {
        if (time != null) {
            prefs(context).edit().putString("last_msg_time_" + uid, time).apply();
        }
    }

    /** The user's points as the last message fetch told. */
    public static void saveJifen(Context context, String jifen) {
        prefs(context).edit().putString("jifen", jifen).apply();
    }

    /** The user's certification mask as the last message fetch told. */
    public static void saveCertMask(Context context, String certMask) {
        prefs(context).edit().putString("cert_mask", certMask).apply();
    }

    /** The new-message counts (chat, notices) shown as badges outside the message centre. */
    public static void saveCounts(Context context, int smsCount, int noticeCount) {
        prefs(context).edit().putInt("new_sms_count", smsCount).putInt("new_notice_count", noticeCount).apply();
    }

    /** Whether the group-sending entry still shows its first-use hint. */
    public static boolean isGroupMsgFirstShow(Context context) {
        return prefs(context).getBoolean("group_msg_first_show", true);
    }

    public static void setGroupMsgFirstShow(Context context, boolean show) {
        prefs(context).edit().putBoolean("group_msg_first_show", show).apply();
    }

    public static String getLastGroupMsg(Context context) {
        return prefs(context).getString("last_group_msg", "");
    }

    public static String getLastGroupMsgTime(Context context) {
        return prefs(context).getString("last_group_msg_time", "0");
    }

    /** The user's portrait was changed (uploaded) and the screens that show it reload it. */
    public static void setPortraitChanged(Context context, boolean changed) {
        prefs(context).edit().putBoolean("portrait_changed", changed).apply();
    }

    public static boolean isPortraitChanged(Context context) {
        return prefs(context).getBoolean("portrait_changed", false);
    }
}
