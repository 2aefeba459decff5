package com.pos.utils;

import android.util.Log;

/**
 * Provides simple tracee-able Log messages.
 */
public class PayLog {

	// Tag used for all log messages.
	private static final String TAG = "paycore";

	static public void verbose(String msg) {
		Log.v(TAG, msg);
		System.out.println(msg);
	}

	static public void debug(String msg) {
		Log.d(TAG, msg);
		System.out.println(msg);
	}

	static public void info(String msg) {
		Log.i(TAG, msg);
	}

	static public void warn(String msg) {
		Log.w(TAG, msg);
	}

	static public void error(String msg) {
		Log.e(TAG, msg);
	}
}
