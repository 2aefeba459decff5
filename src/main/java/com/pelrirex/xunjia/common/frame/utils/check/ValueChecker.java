package com.pelrirex.xunjia.common.frame.utils.check;

import java.util.List;

/**
 * 一些共用的获取值的方法工具类
 * 
 */
public class ValueChecker {
	/**
	 * 判断是否为空
	 */
	public static boolean isEmpty(Object object) {
		// Goes through toString(), so whitespace-only strings count as empty, as does any object
		// whose text trims to nothing.
		return object == null || "".equals(object.toString().trim());
	}

	/**
	 * 判断指定list是否为空
	 */
	public static boolean isListEmpty(List list) {
		// isEmpty runs first so a null list never reaches size().
		return isEmpty(list) || list.size() <= 0;
	}

	/**
	 * 判断是否其中的某一项是空
	 */
	public static boolean isAnyEmpty(Object... objs) {
		// With no arguments this returns false.
		boolean isEmpty = false;
		for (Object obj : objs) {
			isEmpty = isEmpty(obj);
			if (isEmpty) {
				break;
			}
		}

		return isEmpty;
	}

	/**
	 * 判断列表中是否有存在内容为空的
	 * @param objs
	 * @return 当存在任意一个为空的，返回false，全部都不为空，返回true
	 */
	public static boolean isNoneEmpty(Object... objs) {
		// With no arguments this returns true.
		boolean isEmpty = false;
		for (Object obj : objs) {
			isEmpty = isEmpty(obj);
			if (isEmpty) {
				break;
			}
		}

		return !isEmpty;
	}

	/**
	 * 替换 null 为 空字符串
	 */
	public static String nullToEmpty(String value) {
		return isEmpty(value) ? "" : value;
	}


	/**
	 * 解析的整数，解析除错不会报错，会使用一个默认的数值
	 * @param str
	 * @param defaultValue
	 */
	public static int parseIntOrDefault(String str, int defaultValue) {
		if (!isEmpty(str)) {
			try {
				// Text that does not parse, e.g. "12a" or " 12" with a space, keeps the default.
				defaultValue = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				// 跳过错误
			}
		}
		return defaultValue;
	}

	/**
	 * 解析的整数，解析除错不会报错，错误值默认为 0
	 * @param str
	 */
	public static int parseIntOrZero(String str) {
		return parseIntOrDefault(str, 0);
	}
}
