package app.image;

import java.util.regex.Pattern;

/**
 * Input checks of the password-reset screen, and the names under which the secure password
 * fields are set up and read.
 */
public class EmailValidator {
    private static final String VALUE_KEY = "pwdValue";

    public static boolean matches(String text, String regex) {
        return text != null && Pattern.compile(regex).matcher(text).matches();
    }

    public static boolean isValidEmail(String email, String regex) {
        return matches(email, regex);
    }

    /** The attribute set of a secure password field called name (6 to 20 characters). */
    public static com.melvitix.powerenter.PEEditTextAttrSet keyFor(String name) {
        return app.util.CommonUtils.createEditTextAttrSet(name);
    }

    /** The key with which a secure field's value is read. */
    public static String keyFor() {
        return VALUE_KEY;
    }
}
