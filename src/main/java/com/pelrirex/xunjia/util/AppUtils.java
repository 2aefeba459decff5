package com.pelrirex.xunjia.util;

/** The older screens' (v1) AppUtils: the program's AppUtils, with the few members only they call. */
public class AppUtils extends com.pelrirex.xunjia.common.frame.utils.AppUtils {

    /** A trace line in the log (as log). */
    public static void trace(String tag, String msg) {
        log(tag, msg);
    }

    /** A debug line in the log under the app's tag. */
    public static void printLog(String msg) {
        log(msg);
    }
}
