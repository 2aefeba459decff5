/*
 * Logs through android.util.Log with a tag fixed per instance: the simple name of the class passed
 * in, or TagLogger's own simple name when the no-argument constructor is used. Each log method
 * joins its arguments with no separator and logs nothing when given none.
 */
package com.pelrirex.linechat.util;

import android.util.Log;

/**
 * 在TAG中存放类名的log日志打印工具
 */
public class TagLogger {

	/**
	 * Used only by the no-argument constructor.
	 */
	private static final String DEFAULT_TAG = TagLogger.class.getSimpleName();

	private String tag;

	public TagLogger(Class<?> clazz) {
		tag = clazz.getSimpleName();
	}

	public TagLogger() {
		tag = DEFAULT_TAG;
	}

	/**
	 * 报Error打印的日志
	 * @param messages
	 */
	public void logError(Object... messages) {
		// Arguments are joined as they are: logError("id=", 5) logs id=5, and a null element
		// appears as null.
		if (messages != null && messages.length > 0) {
			StringBuffer buffer = new StringBuffer();
			for (Object message : messages)
				buffer.append(message);
			Log.e(tag, buffer.toString());
		}
	}

	/**
	 * 报Debug打印的日志
	 * @param messages
	 */
	public void logDebug(Object... messages) {
		if (messages != null && messages.length > 0) {
			StringBuffer buffer = new StringBuffer();
			for (Object message : messages)
				buffer.append(message);
			Log.d(tag, buffer.toString());
		}
	}

	/**
	 * 报Info打印的日志
	 * @param messages
	 */
	public void logInfo(Object... messages) {
		if (messages != null && messages.length > 0) {
			StringBuffer buffer = new StringBuffer();
			for (Object message : messages)
				buffer.append(message);
			Log.i(tag, buffer.toString());
		}
	}

}
