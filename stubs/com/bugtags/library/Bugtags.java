/*
 * Stand-in for the Bugtags SDK (bug reporting, not served): plain stand-in that lets the code run.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

public class Bugtags {
    public static final int BTGInvocationEventNone = 0;
    public static final int BTGInvocationEventShake = 1;
    public static final int BTGInvocationEventBubble = 2;

    static int invocationEvent;

    public static void start(String appKey, Application application, int event, BugtagsOptions options) {
        // Only the event is kept; unlike the real SDK, nothing starts, and the key, application
        // and options are ignored.
        invocationEvent = event;
    }

    public static void start(String appKey, Application application, int event) {
        invocationEvent = event;
    }

    public static void setInvocationEvent(int event) {
        invocationEvent = event;
    }

    public static void setUserData(String key, String value) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
