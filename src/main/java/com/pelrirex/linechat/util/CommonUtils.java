/*
 * Static helpers used across the chat UI: dp-to-px conversion, Gson parsing, lenient integer
 * parsing, timestamp formatting, relative labels such as yesterday or a date plus a greeting and
 * time, keyboard show and hide, resource existence checks, and finding phone numbers and links in
 * text. The time helpers mix units. formatTime and formatTimestamp take a seconds/milliseconds
 * flag, formatRelativeTime expects seconds, and daysBetween, formatRelativeDate and
 * formatGreetingTime expect milliseconds. formatRelativeTime combines formatRelativeDate, which
 * depends on daysBetween, with formatGreetingTime.
 */
package com.pelrirex.linechat.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrirex.linechat.LineChatResources;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * 将dp转换为与之相等的px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3dp at density
		// 1.5 gives 4.5+0.5=5.0, so 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 将json转换为对象、集合
	 * @param srcData
	 * @param type
	 * @return
	 */
	public static Object fromJson(String srcData, Type type) {
		// Trims first, so surrounding whitespace never reaches Gson. A null srcData throws
		// NullPointerException from trim.
		return new com.google.gson.Gson().fromJson(srcData.trim(), type);
	}

	/**
	 * 安全转整型
	 * @param integer
	 * @return
	 */
	public static int parseIntSafe(String integer) {
		// Null, empty, non-numeric and out-of-range input all return 0, so a failed parse looks
		// the same as a real 0.
		int _integer = 0;
		try {
			_integer = Integer.parseInt(integer);
		} catch (Exception e) {
		}
		return _integer;
	}

	/**
	 * 安全转整型
	 * @param integer
	 * @return
	 */
	public static int parseIntOrDefault(String integer, int defValue) {
		// Same as parseIntSafe, except the caller chooses the value returned on failure.
		try {
			return Integer.parseInt(integer);
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * 格式化时间戳	
	 * @param pattern
	 * @param timeStamp
	 * @param needParse 为true则认为传入的即是毫秒数，否则按秒转为毫秒数
	 * @return
	 */
	public static String formatTime(String pattern, long timeStamp,
			boolean needParse) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// When needParse is false the input is seconds, e.g. 1500000000 becomes 1500000000000 ms.
		// Formatting uses the default time zone.
		if (!needParse)
			timeStamp = timeStamp * 1000;
		return format.format(new Date(timeStamp));
	}

	public static String formatTimestamp(String pattern, String timeStamp,
			boolean needParse) {
		long time = 0;
		// A null or empty string leaves time at 0, which formats as the epoch in the local zone. A
		// non-numeric string throws NumberFormatException.
		if (!TextUtils.isEmpty(timeStamp)) {
			if (needParse)
				time = Long.parseLong(timeStamp.trim());
			else
				time = Long.parseLong(timeStamp.trim()) * 1000;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(new Date(time));
	}

	/**
	 * 将时间格式化为长整型
	 * @param src
	 * @param pattern
	 * @return
	 */
	public static long parseTimeSeconds(String src, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// If parsing fails, the current time is kept, so the method returns now in seconds instead
		// of failing.
		Date date = new Date();
		try {
			date = format.parse(src);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime() / 1000;
	}

	/**
	 * 返回front与back的差值
	 * @param back
	 * @param front
	 * @return
	 */
	public static long diffLongStrings(String back, String front) {
		// Note the argument order: the result is front minus back, so ("100", "250") gives 150.
		return Long.parseLong(front) - Long.parseLong(back);
	}

	/**
	 * 计算两个时间戳（毫秒）之间的天数差
	 * @param fromTimestamp
	 * @param toTimestamp
	 * @return
	 */
	public static long daysBetween(long fromTimestamp, long toTimestamp) {
		// Each timestamp is cut back to local midnight by formatting it as yyyy-MM-dd and parsing
		// that back. The result therefore counts calendar days, not 24-hour spans: 23:50 and 00:10
		// the next day give 1.
		fromTimestamp = parseTimeSeconds(
				formatTime("yyyy-MM-dd", fromTimestamp, true), "yyyy-MM-dd");
		toTimestamp = parseTimeSeconds(
				formatTime("yyyy-MM-dd", toTimestamp, true), "yyyy-MM-dd");
		return (toTimestamp - fromTimestamp) / (3600 * 24);
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatGreetingTime(Context context, long timeStamp) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String time = format.format(new Date(timeStamp));
		// The first two characters of the HH:mm text are the 24-hour hour.
		int hours = Integer.parseInt(time.substring(0, 2));
		StringBuffer buffer = new StringBuffer();
		// Bands are: before 6, before 12, hour 12 only, before 18, then 18 and later. For example,
		// 12:30 gives the midday string followed by 12:30.
		if (hours < 6) {
			buffer.append(context.getString(LineChatResources.StringRes.emoring));
		} else if (hours < 12) {
			buffer.append(context.getString(LineChatResources.StringRes.moring));
		} else if (hours < 13) {
			buffer.append(context.getString(LineChatResources.StringRes.midday));
		} else if (hours < 18) {
			buffer.append(context.getString(LineChatResources.StringRes.afteroon));
		} else {
			buffer.append(context.getString(LineChatResources.StringRes.night));
		}
		buffer.append(time);
		return buffer.toString();
	}

	/**
	 * 格式化出距离现在的时间
	 * @param context
	 * @param timeStamp 秒
	 * @return
	 */
	public static String formatRelativeTime(Context context, String timeStamp) {
		// Seconds are converted to milliseconds here. A failure in the date part is swallowed, so
		// the greeting and time still appear; a non-numeric timeStamp throws before reaching that
		// point.
		long time = Long.parseLong(timeStamp) * 1000;
		long now = System.currentTimeMillis();
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append(formatRelativeDate(context, time, now));
		} catch (Exception e) {
		}
		buffer.append(formatGreetingTime(context, time));
		return buffer.toString();
	}

	@SuppressLint("SimpleDateFormat")
	public static String formatRelativeDate(Context context, long timeStamp,
			long now) throws Exception {
		// A result of 0 (same day) or a negative one (a future time) adds no date. A result of 1
		// gives the yesterday string. Anything larger gives a date, with the year shown only when
		// it differs from the current year.
		long days = daysBetween(timeStamp, now);
		StringBuffer buffer = new StringBuffer();
		if (days > 0) {
			if (days == 1) {
				buffer.append(context.getResources().getString(
						LineChatResources.StringRes.yesterday));
			} else {
				SimpleDateFormat format = null;
				String pattern = null;
				try {
					format = new SimpleDateFormat(context.getResources()
							.getString(
									LineChatResources.StringRes.format_year));
					int currentYear = Integer.parseInt(format.format(new Date(
							now)));
					int msgYear = Integer
							.parseInt(format.format(new Date(timeStamp)));
					if (currentYear - msgYear > 0) {
						pattern = context.getResources().getString(
								LineChatResources.StringRes.format_date_year);
					} else {
						pattern = context.getResources().getString(
								LineChatResources.StringRes.format_date);
					}
				} catch (Exception e) {
					// If the year pattern does not produce a plain number, the pattern with the
					// year is used.
					pattern = context.getResources().getString(
							LineChatResources.StringRes.format_date_year);
				}
				format = new SimpleDateFormat(pattern);
				buffer.append(format.format(new Date(timeStamp)));
			}
		}
		// This space is appended in every case, separating the date part from the greeting that
		// formatRelativeTime adds next.
		buffer.append(" ");
		return buffer.toString();
	}

	/**
	 * 隐藏键盘
	 * @param activity
	 */
	public static void hideKeyboard(Activity activity, EditText editText) {
		// Hides the keyboard using whichever view holds focus, which need not be editText.
		// editText is unfocused afterwards even when no view had focus.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (editText != null)
			editText.clearFocus();
	}

	/**
	 * 显示键盘
	 * @param editText
	 */
	public static void showKeyboard(Activity activity, EditText editText) {
		// Focus comes first so the input method targets editText. SHOW_IMPLICIT is only a request
		// that the system may decline.
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 判断资源文件是否存在
	 * @param resources
	 * @param id
	 * @param type 资源文件的类型（color为颜色，其余不区分为图片）
	 * @return
	 */
	@SuppressLint("NewApi")
	public static boolean isResourceAvailable(Resources resources, int id,
			String type) {
		boolean isExistence = true;
		try {
			// Below API 23 the one-argument getters are used; from 23 on, the overloads taking a
			// theme, passed as null. Any exception, such as the not-found error for a bad id,
			// makes the result false.
			if (Build.VERSION.SDK_INT < 23) {
				if ("color".equals(type))
					resources.getColor(id);
				else
					resources.getDrawable(id);
			} else {
				if ("color".equals(type))
					resources.getColor(id, null);
				else
					resources.getDrawable(id, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isExistence = false;
		}
		return isExistence;
	}

	/**
	 * 匹配出传入文本的手机号码和网址
	 * @param str
	 * @return
	 */
	public static List<String> extractPhoneAndLinks(String str) {
		String regex = "(" //此括号用作整体匹配
				+ "((\\+86)?(086)?(-)?" //区域码
				+ "(\\d){5,12})" //电话号码
				+ "|((\\d{3,4}-)" // 区域码･-
				+ "(\\d{3,4}-)?" // 区域码･-
				+ "(\\d{4,8}))" // 电话号码 
				+ "|((\\d){5,12})" //纯数字号码
				+ ")" //整体匹配
				+ "|" //以上匹配电话号码和以下匹配网址进行或
				+ "("
				+ "((http://|ftp://|https://|www\\.){1}" //匹配http://、ftp://、https://、www.开头
				+ "[[A-Za-z0-9_]\\-_]+" 
				+ "(\\.[[A-Za-z0-9_]\\-_]+))+" //".com"、".com.cn"等结尾
				+ "([[A-Za-z0-9_]\\-\\.,@?^=%&amp;:/~\\+#]*[[A-Za-z0-9_]\\-\\@?^=%&amp;/~\\+#])?" //剩余其他内容
				+ ")";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		List<String> results = new ArrayList<String>();
		// Results come back in text order, and duplicates are kept.
		while (matcher.find()) {
			results.add(matcher.group());
		}
		return results;
	}
    
    /**
     * Uses int parsing, so decimals, blanks, null and values beyond int range, such as
     * "3000000000", all give false.
     */
    public static boolean isNumeric(String str){
        boolean result;
        try {
            Integer.parseInt(str);
            result = true;
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }
    
}
