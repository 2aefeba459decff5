package com.pelrirex.xunjia.util;

import com.pelrirex.xunjia.common.frame.utils.DateUtils;

/** The older screens' (v1) name of the program's DateUtils (formatTime of server seconds). */
public class DateUtil extends DateUtils {
}
