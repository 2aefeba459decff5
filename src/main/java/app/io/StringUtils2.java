/*
 * isBlank returns true for null and for text that is empty after trimming whitespace.
 */
package app.io;

public class StringUtils2 {
    public StringUtils2() {
    }

    public static boolean isBlank(String str) {
        if (str == null || str.trim().equals(""))
            return true;
        else
            return false;
    }
}
