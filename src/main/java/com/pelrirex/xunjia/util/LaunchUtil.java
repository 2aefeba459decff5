/*
 * Every overload ends in one of two calls: a plain startActivity, or startActivityForResult when
 * the caller is an Activity.
 */
package com.pelrirex.xunjia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts a screen of the newer (v3) screens, with an optional bundle of extras and, from an
 * Activity, an optional request code.
 */
public class LaunchUtil {

    public static void launchActivity(Context context, Class<?> cls) {
        launchActivity(context, cls, null);
    }

    public static void launchActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchActivity(Context context, Class<?> cls, Bundle bundle, int requestCode) {
        // Only an Activity can receive a result, so other contexts fall back to a plain start and
        // the request code is ignored.
        if (!(context instanceof Activity)) {
            launchActivity(context, cls, bundle);
            return;
        }
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
