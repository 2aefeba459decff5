package com.pelrirex.xunjia.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time texts of the newer screens. Times are seconds since 1970 as text; the work is done by
 * the program's DateUtils.
 */
public class DateUtils {

    /** Relative to now: "刚刚", "5分钟前", "3小时前", "昨天 12:30", or the date. */
    public static String getDistanceTime(Context context, String seconds) {
        return com.pelrirex.xunjia.common.frame.utils.DateUtils.formatRelativeTime(context, seconds);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formateTimeYMD(String seconds) {
        return com.pelrirex.xunjia.common.frame.utils.DateUtils.formatTime(seconds);
    }

    /** "yyyy-MM-dd". */
    public static String formateTimeYMDOnly(String seconds) {
        return com.pelrirex.xunjia.common.frame.utils.DateUtils.formatDate(seconds);
    }

    /** The time left from now to an end time (both seconds). */
    public static String getDuringTime(String nowSeconds, String endSeconds) {
        return com.pelrirex.xunjia.common.frame.utils.DateUtils.getRemainTime(nowSeconds, endSeconds);
    }

    /** When a peer last logged in, relative to now. */
    public static String getLastLoginDisplay(String seconds) {
        return com.pelrirex.xunjia.common.frame.utils.DateUtils.formatRelativeTime(null, seconds);
    }

    /** Today as "yyyyMMdd" (e.g. to refresh a cached page once a day). */
    public static String getTodayString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
