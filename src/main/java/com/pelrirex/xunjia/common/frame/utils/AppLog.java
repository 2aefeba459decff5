package com.pelrirex.xunjia.common.frame.utils;

/**
 * The helpers of CommUtil under the name some screens import.
 */
public class AppLog extends CommUtil {

    /** Parses JSON into the model (null when it cannot be read). */
    public static <T> T fromJson(String json, Class<T> cls) {
        return AppUtils.fromJson(json, cls);
    }

    /** Whether the certification mask has none of the "not certified" flags. */
    public static boolean isCertMaskPresent(int certMask) {
        return hasNoRestrictedFlags(certMask);
    }

    /** The app's version name, "" when it can't be read (callers of this name don't handle the failure). */
    public static String getAppVersionName(android.content.Context context) {
        try {
            return CommUtil.getAppVersionName(context);
        } catch (Exception e) {
            return "";
        }
    }
}
