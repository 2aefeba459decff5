package com.pelrirex.xunjia.common.frame.utils;

/** Time helpers of DateUtils under the name CommUtil uses. */
public class TimeUtil extends DateUtils {
}
