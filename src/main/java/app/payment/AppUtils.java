package app.payment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date and text helpers of the card-payment query screens. */
public class AppUtils {

    /** Today as yyyyMMdd. */
    public static String getCurrentTimeText() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /** Now as yyyy-MM-dd HH:mm:ss. */
    public static String getCurrentDateText() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** The date text in another pattern; the text unchanged when it doesn't fit the first. */
    public static String convertDateFormat(String date, String from, String to) {
        Date d = parseDate(date, from);
        return d == null ? date : new SimpleDateFormat(to, Locale.CHINA).format(d);
    }

    public static Date parseDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
