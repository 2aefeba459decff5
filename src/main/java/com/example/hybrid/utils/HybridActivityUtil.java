/*
 * Starts a screen from any Context, then sets its transition from a HybridParamAnimation.
 * toSimpleActivity builds an Intent for a class with optional extras and hands it to toActivity,
 * which starts it and then calls overridePendingTransition. The transition is applied only when
 * the Context is an Activity.
 */
package com.example.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.hybrid.param.HybridParamAnimation;

/**
 * Opens screens for the web pages, with the enter animation the page asked for.
 */
public class HybridActivityUtil {

    public static void toActivity(Context context, Intent intent, HybridParamAnimation animation) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start a screen from a Context that is not an
        // Activity, because there is no current task to put it in.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Must come after startActivity, since overridePendingTransition affects the transition
        // just requested.
        overridePendingTransition(context, animation);
    }

    public static void toSimpleActivity(Context context, Class<?> cls, HybridParamAnimation animation, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        toActivity(context, intent, animation);
    }

    private static void overridePendingTransition(Context context, HybridParamAnimation animation) {
        // A null animation or a non-Activity Context leaves the system default transition in
        // place.
        if (!(context instanceof Activity) || animation == null) {
            return;
        }
        Activity activity = (Activity) context;
        // POP slides in from the left; PRESENT and PUSH both fade; any other value passes 0, 0,
        // which turns the animation off.
        switch (animation) {
            case POP:
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case PRESENT:
            case PUSH:
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                activity.overridePendingTransition(0, 0);
                break;
        }
    }
}
