/*
 * Stand-in for JPush's BasicPushNotificationBuilder (push SDK, not served): holds the notification
 * style fields the app sets.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
