package com.pelrirex.xunjia.common.frame.utils;

/**
 * The helpers of CommUtil under the name some screens import.
 */
public class AppLog extends CommUtil {

    /** Whether the certification mask has none of the "not certified" flags. */
    public static boolean isCertMaskPresent(int certMask) {
        return hasNoRestrictedFlags(certMask);
    }
}
