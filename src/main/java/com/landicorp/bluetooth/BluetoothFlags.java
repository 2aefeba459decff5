/*
 * Holds two process-wide switches, debug and trace, in static fields that start false; a setter
 * call from any caller changes what every other caller's matching getter returns.
 */
package com.landicorp.bluetooth;

public final class BluetoothFlags {

	/**
	 * 调试模式开关，修改此属性影响全局,默认为{@code false}。
	 * 
	 * @see {@link BluetoothFlags#traceEnabled}
	 */
	private static boolean debugEnabled = false;

	/**
	 * 通信数据帧打印开关,修改此属性影响全局,默认为false。
	 */
	private static boolean traceEnabled = false;

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void setDebugEnabled(boolean debugEnabled) {
		BluetoothFlags.debugEnabled = debugEnabled;
	}

	public static boolean isTraceEnabled() {
		return traceEnabled;
	}

	public static void setTraceEnabled(boolean traceEnabled) {
		BluetoothFlags.traceEnabled = traceEnabled;
	}
}
