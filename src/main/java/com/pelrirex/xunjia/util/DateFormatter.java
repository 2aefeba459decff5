package com.pelrirex.xunjia.util;

import com.pelrirex.xunjia.common.frame.utils.DateUtils;

/** The other name the older screens (v1) use for the program's DateUtils. */
public class DateFormatter extends DateUtils {

    /** Date and time of server seconds (as formatTime). */
    public static String format(String seconds) {
        return formatTime(seconds);
    }

    public static String format(long seconds) {
        return formatTime(seconds);
    }
}
