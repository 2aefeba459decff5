package app.image;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date texts of the transaction lists and date pickers. */
public class DateUtils {

    /** The date text in another pattern; the text unchanged when it doesn't fit the first. */
    public static String reformatDate(String date, String from, String to) {
        if (date == null) {
            return "";
        }
        try {
            Date d = new SimpleDateFormat(from, Locale.CHINA).parse(date);
            return new SimpleDateFormat(to, Locale.CHINA).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    public static String convertDate(String date, String from, String to) {
        return reformatDate(date, from, to);
    }

    /** Today as yyyyMMdd. */
    public static String currentDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
