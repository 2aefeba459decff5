/*
 * Static UI helpers: hide an edit field's soft keyboard, read the device maker, test a string for
 * digits only and open the dialer on a number.
 */
package com.pelrirex.basemodule.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Small helpers of the v3 base module.
 */
public class Utils {

    public static void hideInputKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        // The field's window token tells the input method which keyboard to close.
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static String getPhoneModel() {
        // Returns the maker field, not the model field; null becomes an empty string.
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /**
     * True when the text is digits only.
     */
    public static boolean matcherNum(String s) {
        // Null or empty gives false before the regex runs; "0123" is true, while "12a" and "-5"
        // are false.
        return !TextUtils.isEmpty(s) && Pattern.compile("^[0-9]+$").matcher(s).matches();
    }

    /**
     * Opens the dialer with the number.
     */
    public static void tel(String number, Context context) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK lets a non-Activity context, such as the application, start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
