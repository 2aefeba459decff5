/*
 * Stand-in for JPush's JPushInterface (push SDK, not served by any registry): plain stand-in that lets
 * the code run. It only keeps what the app set (alias, tags, push time, stopped) so that callers and
 * tests can read it back; no push is ever received.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTER";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    static boolean debug;
    static boolean initialized;
    static boolean stopped;
    static String alias;
    static Set<String> tags;
    static Set<Integer> pushDays;
    static int pushStartHour;
    static int pushEndHour;

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    /**
     * Only records the call, unlike JPush, whose init starts its push service and registers the
     * device.
     */
    public static void init(Context context) {
        initialized = true;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
        alias = newAlias;
        tags = newTags;
    }

    public static String getAlias() {
        return alias;
    }

    public static void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
        pushDays = days;
        pushStartHour = startHour;
        pushEndHour = endHour;
    }

    /**
     * Ignores the builder, whereas JPush uses it to style notifications shown for that builder id.
     */
    public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
    }
}
