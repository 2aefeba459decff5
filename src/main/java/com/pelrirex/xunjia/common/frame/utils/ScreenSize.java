/*
 * Holds screen width and height as static ints, zero until set is called.
 */
package com.pelrirex.xunjia.common.frame.utils;

public class ScreenSize {
	public static int width = 0;
	public static int height = 0;

	public static void set(int width, int height) {
		ScreenSize.width = width;
		ScreenSize.height = height;
	}
}
