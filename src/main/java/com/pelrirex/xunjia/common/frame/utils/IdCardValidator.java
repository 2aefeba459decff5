package com.pelrirex.xunjia.common.frame.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Chinese resident ID numbers: 18 digits (the last may be X) with a valid birth date and check
 * digit; a 15-digit old number can be converted to 18 digits.
 */
public class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /** A valid 18-digit number, or a 15-digit one that converts to a valid number. */
    public boolean isValid(String id) {
        if (id == null) {
            return false;
        }
        String n = id.trim();
        if (n.length() == 15) {
            n = convertToEighteen(n);
            if (n == null) {
                return false;
            }
        }
        return isFormatValid(n) && isChecksumValid(n);
    }

    /** 17 digits and a digit or X, with a real birth date. */
    public boolean isFormatValid(String id) {
        if (id == null || !id.trim().matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        return isDate(id.trim().substring(6, 14));
    }

    public boolean isChecksumValid(String id) {
        if (id == null || id.trim().length() != 18) {
            return false;
        }
        String n = id.trim();
        char expected = checkDigit(n.substring(0, 17));
        return expected == Character.toUpperCase(n.charAt(17));
    }

    /** The 18-digit form of a 15-digit number (year 19xx), or null when it is not one. */
    public String convertToEighteen(String id) {
        if (id == null || !id.trim().matches("^\\d{15}$")) {
            return null;
        }
        String base = id.trim().substring(0, 6) + "19" + id.trim().substring(6);
        return base + checkDigit(base);
    }

    private static char checkDigit(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK[sum % 11];
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        f.setLenient(false);
        try {
            Date d = f.parse(yyyyMMdd);
            return !d.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
