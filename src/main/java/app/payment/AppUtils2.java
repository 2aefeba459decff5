package app.payment;

import java.util.regex.Pattern;

/** Regex check of an input text. */
public class AppUtils2 {

    public static boolean matchesRegex(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).matches();
    }
}
