/*
 * Static wrapper over android.util.Log that forwards each call only while a single process-wide
 * switch is on.
 */
package com.landicorp.bluetooth;

import android.util.Log;

public class BluetoothLogger {

	private static final String TAG = "BluetoothLog";

	/**
	 * Shared static switch, on by default; setEnabled logs the new value under its own tag before
	 * storing it.
	 */
	private static boolean enabled = true;
	
	public static boolean isEnabled(){
		return enabled;
	}
	
	public static void setEnabled(boolean enabled) {
		Log.d(TAG, "log enable=" + enabled);
		BluetoothLogger.enabled = enabled;
	}
	
	public static int verbose(String tag, String msg) {
		// When disabled nothing is logged and 1 is returned in place of Log's result, here and at
		// every level below.
		return (enabled) ? Log.v(tag, msg) : 1;
	}
	
	public static int debug(String tag, String msg) {
		return (enabled) ? Log.d(tag, msg) : 1;
	}
	
	public static int info(String tag, String msg) {
		return (enabled) ? Log.i(tag, msg) : 1;
	}
	
	public static int warn(String tag, String msg) {
		return (enabled) ? Log.w(tag, msg) : 1;
	}
	
	public static int error(String tag, String msg) {
		return (enabled) ? Log.e(tag, msg) : 1;
	}
	
	public static int errorWithThrowable(String tag, String msg, Throwable tr) {
		return (enabled) ? Log.e(tag, msg, tr) : 1;
	}
	
}
