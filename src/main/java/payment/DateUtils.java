package payment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time texts for the sales slip. */
public class DateUtils {

    /** Now in the given pattern (e.g. "yyyy-MM-dd HH:mm"). */
    public static String getCurrentDateHourMinute(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** Now as yyyyMMddHHmmss. */
    public static String getCurrentTimeText() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
