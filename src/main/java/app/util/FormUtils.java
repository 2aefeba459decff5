/*
 * Static form helpers. One returns the current time as a millisecond string, one builds a preset
 * attribute set for PowerEnter edit fields, and one tests a string against a regular expression.
 */
package app.util;

import android.text.TextUtils;

import com.melvitix.powerenter.PEEditTextAttrSet;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 表单组件工具类
 *
 */
public class FormUtils {
	
	/**
	 * 日期毫秒数字串
	 */
	public static String currentTimeMillisString(){
		// Milliseconds since the epoch, written as a decimal string.
		return Long.toString((new Date()).getTime()); 
	}
	
	/**
	 * Each call returns a new attribute set with the given name, length limits of 6 to 20,
	 * vibration on and a non-random keyboard layout.
	 */
	public static PEEditTextAttrSet createAttrSet(String name){
		PEEditTextAttrSet attrSet=new PEEditTextAttrSet();//创建一个编辑框的属性类
		
		attrSet.name = name;
		attrSet.clearWhenOpenKbd=false;//false--点击输入框弹出软件盘时，不清除原来的内容；
		
		// 打开软键盘的风格
		attrSet.softkbdType = 0;
		attrSet.softkbdMode = 0;

		// 软键盘是否按照随机布局
		attrSet.kbdRandom = false;

		// 是否使能软键盘振动功能
		attrSet.kbdVibrator = true;

		// 软Key软键盘获取最小长度限制
		attrSet.minLength = 6;

		// 软Key软键盘获取最大长度限制
		attrSet.maxLength = 20;
		attrSet.encryptType = 0;
		return attrSet;
	}

	/**
	 * 用正则表达式验证是否正确
	 */
	public static boolean matches(String str, String regex) {
		boolean result = false;
		// A null or empty string returns false without compiling the pattern.
		if (!TextUtils.isEmpty(str)) {
			
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(str);
			// Uses find, so an unanchored pattern may match anywhere: "abc1" with "\\d" gives
			// true.
			result = matcher.find();
		}
		return result;
	}
	
}
