package com.pelrirex.xunjia.common.frame.utils;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * The transition chosen for the next screen change (enter and exit animation resources), and the
 * press/release scale of touched views.
 */
public class AnimUtils {

    /** The animations of the next screen change; 0 while none was chosen. */
    public static int enterAnim = 0;
    public static int exitAnim = 0;

    public static void setTransition(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
    }

    public static void setActivityAnim(int enter, int exit) { setTransition(enter, exit); }
    public static void setNextTransition(int enter, int exit) { setTransition(enter, exit); }
    public static void setNextAnim(int enter, int exit) { setTransition(enter, exit); }
    public static void setPendingTransition(int enter, int exit) { setTransition(enter, exit); }
    public static void applyTransition(int enter, int exit) { setTransition(enter, exit); }
    public static void setEnterExitAnim(int enter, int exit) { setTransition(enter, exit); }
    public static void overrideTransition(int enter, int exit) { setTransition(enter, exit); }
    public static void setSlideAnim(int enter, int exit) { setTransition(enter, exit); }

    /** Shrinks a touched view a little. */
    public static Animation pressAnimation() {
        ScaleAnimation a = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(100);
        a.setFillAfter(true);
        return a;
    }

    /** Brings a released view back to its size. */
    public static Animation releaseAnimation() {
        ScaleAnimation a = new ScaleAnimation(0.95f, 1f, 0.95f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(100);
        a.setFillAfter(true);
        return a;
    }
}
