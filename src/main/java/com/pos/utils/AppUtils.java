package com.pos.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

/** Helpers of the payment screens: the amount text, a short toast, and the signed slip image. */
public class AppUtils {
    /** The slip signature drawn on HandWriting, handed to SignOrderActivity. */
    public static Bitmap sharedBitmap;

    /**
     * The amount keyed in on the keypad (digits, at most one '.', up to 2 decimals) as money text
     * with two decimals: "12" gives "12.00", "12.5" gives "12.50", "" gives "0.00".
     */
    public static String formatAmount(String input) {
        if (input == null || input.length() == 0 || ".".equals(input)) {
            return "0.00";
        }
        String s = input.startsWith(".") ? "0" + input : input;
        int dot = s.indexOf('.');
        if (dot < 0) {
            return s + ".00";
        }
        String decimals = s.substring(dot + 1);
        while (decimals.length() < 2) {
            decimals += "0";
        }
        return s.substring(0, dot) + "." + decimals.substring(0, 2);
    }

    public static void showToast(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
