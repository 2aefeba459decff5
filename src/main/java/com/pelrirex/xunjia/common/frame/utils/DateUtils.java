package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times of the server's replies, which come as Unix time in seconds (as text), and the
 * "yyyy-MM-dd" dates of the date pickers.
 */
public class DateUtils {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static String fmt(String pattern, Date d) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    /** Seconds (text) to a Date; null when not a number. */
    private static Date fromSeconds(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return null;
        }
        try {
            return new Date(Long.parseLong(seconds.trim()) * 1000L);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "yyyy-MM-dd HH:mm" of a time in seconds; the text itself when it is not a number. */
    public static String formatTime(String seconds) {
        Date d = fromSeconds(seconds);
        return d == null ? (seconds == null ? "" : seconds) : fmt("yyyy-MM-dd HH:mm", d);
    }

    public static String formatTime(long seconds) {
        return formatTime(String.valueOf(seconds));
    }

    /** A time in seconds relative to now: "刚刚", "5分钟前", "3小时前", "昨天 12:30", or the date. */
    public static String formatTime(Context c, String seconds) {
        return formatRelativeTime(c, seconds);
    }

    public static String formatTime(Context c, long seconds) {
        return formatRelativeTime(c, String.valueOf(seconds));
    }

    public static String formatRelativeTime(Context c, String seconds) {
        Date d = fromSeconds(seconds);
        if (d == null) {
            return seconds == null ? "" : seconds;
        }
        long diff = System.currentTimeMillis() - d.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(d);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        now.add(Calendar.DAY_OF_YEAR, -1);
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + fmt("HH:mm", d);
        }
        return fmt("yyyy-MM-dd", d);
    }

    /** "yyyy-MM-dd" of a time in seconds; the text itself when it is not a number. */
    public static String formatDate(String seconds) {
        Date d = fromSeconds(seconds);
        return d == null ? (seconds == null ? "" : seconds) : fmt("yyyy-MM-dd", d);
    }

    public static String formatDate(long seconds) {
        return formatDate(String.valueOf(seconds));
    }

    public static String formatDate(Date d) {
        return d == null ? "" : fmt("yyyy-MM-dd", d);
    }

    public static String formatDate(Context c, String seconds) {
        return formatRelativeTime(c, seconds);
    }

    public static String toDateString(String seconds) { return formatDate(seconds); }

    /** "M月d日" of a time in seconds. */
    public static String toDisplayDate(String seconds) {
        Date d = fromSeconds(seconds);
        return d == null ? (seconds == null ? "" : seconds) : fmt("M月d日", d);
    }

    /** A "yyyy-MM-dd" date; null when it cannot be read. */
    public static Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatYear(Date d) { return fmt("yyyy", d); }
    public static String formatMonth(Date d) { return fmt("MM", d); }
    public static String formatDay(Date d) { return fmt("dd", d); }

    public static String getYear(Date d) { return formatYear(d); }
    public static String getMonth(Date d) { return formatMonth(d); }
    public static int getDayOfMonth(Date d) { return Integer.parseInt(formatDay(d)); }

    /** Parts of a "yyyy-MM-dd" date. */
    public static String getYear(String date) { return date.substring(0, 4); }
    public static String getMonth(String date) { return date.substring(5, 7); }
    public static int getDayOfMonth(String date) { return Integer.parseInt(date.substring(8, 10)); }

    /** The "yyyy-MM-dd" date the given number of days after a "yyyy-MM-dd" date. */
    public static String addDays(String date, int days) {
        Date d = parseDate(date);
        if (d == null) {
            return date;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, days);
        return fmt("yyyy-MM-dd", c.getTime());
    }

    /** Yesterday as "yyyy-MM-dd". */
    public static String getYesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return fmt("yyyy-MM-dd", c.getTime());
    }

    /** Now in milliseconds, as text. */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** An EXIF date ("yyyy:MM:dd HH:mm:ss") as seconds text; "" when it cannot be read. */
    public static String toTimestamp(String exifDateTime) {
        if (TextUtils.isEmpty(exifDateTime)) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINA).parse(exifDateTime);
            return String.valueOf(d.getTime() / 1000L);
        } catch (ParseException e) {
            return "";
        }
    }

    /** Seconds between two times in seconds. */
    public static long diffSeconds(long from, long to) {
        return Math.abs(to - from);
    }

    public static long diffSeconds(String from, String to) {
        try {
            return diffSeconds(Long.parseLong(from.trim()), Long.parseLong(to.trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Whether more than a day (ms) has passed since last. */
    public static boolean isExpired(long last, long now) {
        return now - last > DAY_MS;
    }

    /** Whether the install time (ms) is less than a day before now. */
    public static boolean isRecent(long installTime, long now) {
        return now - installTime < DAY_MS;
    }

    /** The time left from now to an end time (both seconds): "x小时x分x秒". */
    public static String getCountDown(String nowSeconds, String endSeconds) {
        return getRemainTime(nowSeconds, endSeconds);
    }

    /** The time left from now to an end time (both seconds), "x天x小时x分" or "x小时x分x秒". */
    public static String getRemainTime(String nowSeconds, String endSeconds) {
        long left;
        try {
            left = Long.parseLong(endSeconds.trim()) - Long.parseLong(nowSeconds.trim());
        } catch (Exception e) {
            return "";
        }
        if (left < 0) {
            left = 0;
        }
        long days = left / 86400;
        long hours = left % 86400 / 3600;
        long minutes = left % 3600 / 60;
        long secs = left % 60;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分";
        }
        return hours + "小时" + minutes + "分" + secs + "秒";
    }
}
