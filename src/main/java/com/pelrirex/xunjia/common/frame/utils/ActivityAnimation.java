package com.pelrirex.xunjia.common.frame.utils;

/** The transition of the next screen change (AnimUtils) under the name one screen uses. */
public class ActivityAnimation {

    public static void set(int enter, int exit) {
        AnimUtils.setTransition(enter, exit);
    }
}
