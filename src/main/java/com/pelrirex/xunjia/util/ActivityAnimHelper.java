package com.pelrirex.xunjia.util;

import com.pelrirex.xunjia.common.frame.utils.AnimUtils;

/** The older screens' (v1) name of the program's AnimUtils (the next screen's enter/exit animation). */
public class ActivityAnimHelper extends AnimUtils {
}
