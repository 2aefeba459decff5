/*
 * Formats money amounts with a fixed number of fraction digits using the default locale's number
 * format, logging each result.
 */
package com.pelrirex.gdc.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 金额工具类
 */
public class MoneyUtil {


    public static String formatMoney(String money){
        try {
            // Null or empty input becomes "". Text that fails to parse is logged and returned
            // unchanged. Otherwise, for example, "1234.5" gives "1,234.50" under an English
            // locale.
            if (TextUtils.isEmpty(money)){
                money = "";
            } else {
                money = formatTwoDecimals(Double.valueOf(money));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return money;
    }


    private static String formatTwoDecimals(double money){
        return formatDecimal(money, 2);
    }

    public static String formatDecimal(double money, int number){
        NumberFormat nf = DecimalFormat.getNumberInstance();
        nf.setMinimumFractionDigits(number);
        nf.setMaximumFractionDigits(number);
        String result = nf.format(money);
        AppLog.log("MathUtil","money:" + result);
        return result;
    }


    /**
     * The float is widened to double before formatting, so 0.1f still prints as "0.10" at two
     * digits despite its inexact binary value.
     */
    public static String formatDecimal(float money, int number){
        NumberFormat nf = DecimalFormat.getNumberInstance();
        nf.setMinimumFractionDigits(number);
        nf.setMaximumFractionDigits(number);
        String result = nf.format(money);
        AppLog.log("MathUtil","money:" + result);
        return result;
    }


}
