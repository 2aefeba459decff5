/*
 * Shortens Chinese weekday names of the form "周X" to the single character that follows "周", for
 * compact calendar headers. Any other text is returned unchanged.
 */
package com.pelrirex.xunjia.common.frame.customviews.calendar;

import java.util.HashMap;

public class WeekdayFormatter {

    private static HashMap<String, String> numerals;

    static {
        numerals = new HashMap<>(7);
        numerals.put("周一", "一");
        numerals.put("周二", "二");
        numerals.put("周三", "三");
        numerals.put("周四", "四");
        numerals.put("周五", "五");
        numerals.put("周六", "六");
        numerals.put("周日", "日");
    }

    public static String toNumeral(String weekday) {
        // Names that dateFormat produces in other locales or styles miss the map and pass through
        // as they are.
        if (numerals.containsKey(weekday)) return numerals.get(weekday);
        return weekday;
    }
}
