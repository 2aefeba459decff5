/*
 * Wraps android.util.Log so that any number of objects can be passed, concatenated without
 * separators and logged under a tag fixed when the Logger is constructed. All five methods repeat
 * the same steps and differ only in the Log level they call.
 */
package com.pelrirex.linechat.util;

import android.util.Log;

public class Logger {
    /**
     * A compile-time constant; with false every method returns before building any string.
     */
    private static final boolean DEBUG = true;
    /**
     * The simple name of this class, "Logger", used when no class is given.
     */
    private static final String DEFAULT_TAG = Logger.class.getSimpleName();
    private String tag;

    /**
     * The tag is the simple name, so loggers for classes with the same name in different packages
     * share a tag.
     */
    public Logger(Class<?> cls) {
        tag = cls.getSimpleName();
    }

    public Logger() {
        this.tag = DEFAULT_TAG;
    }

    public void e(Object... msgs) {
        if (!DEBUG) {
            return;
        }
        // A null array or an empty call such as e() logs nothing.
        if (msgs == null || msgs.length <= 0) {
            return;
        }
        // append(Object) goes through String.valueOf, so a null element becomes "null": e("id=",
        // 5, null) logs "id=5null".
        StringBuffer sbField = new StringBuffer();
        for (Object msg : msgs) {
            sbField.append(msg);
        }
        Log.e(tag, sbField.toString());
    }

    public void w(Object... msgs) {
        if (!DEBUG) {
            return;
        }
        if (msgs == null || msgs.length <= 0) {
            return;
        }
        StringBuffer sbField = new StringBuffer();
        for (Object msg : msgs) {
            sbField.append(msg);
        }
        Log.w(tag, sbField.toString());
    }

    public void d(Object... msgs) {
        if (!DEBUG) {
            return;
        }
        if (msgs == null || msgs.length <= 0) {
            return;
        }
        StringBuffer sbField = new StringBuffer();
        for (Object msg : msgs) {
            sbField.append(msg);
        }
        Log.d(tag, sbField.toString());
    }

    public void v(Object... msgs) {
        if (!DEBUG) {
            return;
        }
        if (msgs == null || msgs.length <= 0) {
            return;
        }
        StringBuffer sbField = new StringBuffer();
        for (Object msg : msgs) {
            sbField.append(msg);
        }
        Log.v(tag, sbField.toString());
    }

    public void i(Object... msgs) {
        if (!DEBUG) {
            return;
        }
        if (msgs == null || msgs.length <= 0) {
            return;
        }
        StringBuffer sbField = new StringBuffer();
        for (Object msg : msgs) {
            sbField.append(msg);
        }
        Log.i(tag, sbField.toString());
    }

}
