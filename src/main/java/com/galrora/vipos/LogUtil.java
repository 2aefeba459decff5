package com.galrora.vipos;

import android.util.Log;

/**
 * 简单的日志输出类<br>
 * 
 * 记录日志基本思想：<br>
 * 
 * 1、程序的主业务流程和重要流程节点可以记录info信息<br>
 * 
 * 2、程序的非流程分支的异常可以记录warn或error信息<br>
 * 
 * 3、程序的执行详细记录(比如方法的进入与退出、开关项等)，可以记录debug信息<br>
 * 
 * 4、程序的详细信息等(如报文等较多的跟踪信息)，可以记录verbose信息<br>
 * 
 */
public class LogUtil {

	/**
	 * The methods below log under the tag the caller passes in, not this one.
	 */
	public static final String TAG = "VIPOS_DEMO";

	/**
	 * While this is false, every method in this class writes nothing. The message and throwable
	 * are simply discarded, so no log output appears.
	 */
	private static final boolean debugFlag = false; // 调试开关

	/**
	 * Blocks instantiation so the class is used only through its static methods.
	 */
	private LogUtil() {
		// 私有构造函数，只对外公开静态方法即可，不需要开放构造函数
		/*
		 * do nothing
		 */
	}

	/**
	 * info信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 */
	public static void i(String tag, String msg) {
		// Same gate as all the methods below: set debugFlag to true to let output reach
		// android.util.Log.
		if (debugFlag) {
			Log.i(tag, msg);
		}
	}

	/**
	 * info信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 * @param tr
	 *            异常堆栈
	 */
	public static void i(String tag, String msg, Throwable tr) {
		if (debugFlag) {
			Log.i(tag, msg, tr);
		}
	}

	/**
	 * debug信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 */
	public static void d(String tag, String msg) {
		if (debugFlag) {
			Log.d(tag, msg);
		}
	}

	/**
	 * debug信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 * @param tr
	 *            异常堆栈
	 */
	public static void d(String tag, String msg, Throwable tr) {
		if (debugFlag) {
			Log.d(tag, msg, tr);
		}
	}

	/**
	 * warn信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 */
	public static void w(String tag, String msg) {
		if (debugFlag) {
			Log.w(tag, msg);
		}
	}

	/**
	 * warn信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 * @param tr
	 *            异常堆栈
	 */
	public static void w(String tag, String msg, Throwable tr) {
		if (debugFlag) {
			Log.w(tag, msg, tr);
		}
	}

	/**
	 * error信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 */
	public static void e(String tag, String msg) {
		if (debugFlag) {
			Log.e(tag, msg);
		}
	}

	/**
	 * error信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 * @param tr
	 *            异常堆栈
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if (debugFlag) {
			Log.e(tag, msg, tr);
		}
	}

	/**
	 * verbose信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 */
	public static void v(String tag, String msg) {
		if (debugFlag) {
			Log.v(tag, msg);
		}
	}

	/**
	 * verbose信息输出
	 * 
	 * @param tag
	 *            tag
	 * @param msg
	 *            日志内容
	 * @param tr
	 *            异常堆栈
	 */
	public static void v(String tag, String msg, Throwable tr) {
		if (debugFlag) {
			Log.v(tag, msg, tr);
		}
	}

}
