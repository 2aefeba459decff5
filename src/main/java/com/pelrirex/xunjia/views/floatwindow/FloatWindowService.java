package com.pelrirex.xunjia.views.floatwindow;

/** Whether the message float window may show now (not while the message centre is open). */
public class FloatWindowService {
    public static boolean allowShow = true;
}
