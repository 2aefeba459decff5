/*
 * Puts a static gate in front of android.util.Log: each level method forwards tag and message only
 * while enabled, which starts true; otherwise it skips logging and returns 1 in place of Log's
 * return value.
 */
package com.landicorp.bluetooth;

import android.util.Log;

public class BluetoothLog {

	private static final String TAG = "BluetoothLog";
	private static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		// The change is logged straight through Log before the flag is written, so the switch
		// itself is recorded even when logging is being turned off.
		Log.d(TAG, "log enable=" + enabled);
		BluetoothLog.enabled = enabled;
	}

	public static int verbose(String tag, String msg) {
		return enabled ? Log.v(tag, msg) : 1;
	}

	public static int debug(String tag, String msg) {
		return enabled ? Log.d(tag, msg) : 1;
	}

	public static int info(String tag, String msg) {
		return enabled ? Log.i(tag, msg) : 1;
	}

	public static int warn(String tag, String msg) {
		return enabled ? Log.w(tag, msg) : 1;
	}

	public static int error(String tag, String msg) {
		return enabled ? Log.e(tag, msg) : 1;
	}

	public static int errorWithCause(String tag, String msg, Throwable tr) {
		return enabled ? Log.e(tag, msg, tr) : 1;
	}

}
