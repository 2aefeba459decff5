/*
 * Converts fields from POS transaction messages into display text. It can strip a repeated leading
 * character, turn a signed, zero-padded amount with two implied decimal places into a decimal
 * string, and map a response code to a Chinese operator message. The static methods share no
 * state, and each calls methods on its argument directly, so a null argument throws
 * NullPointerException.
 */
package com.pos.utils;

public class PosStringUtils {
	
	/**
	 * 去除字符串前面的字符
	 * @param ch 如 '0'
	 */
	public static String stripLeading(String str, char ch){
		// i moves past every leading ch, so "000120" with '0' gives "120", and a string made only
		// of ch gives "".
		int i = 0;
		while(i < str.length() && str.charAt(i) == ch) i++;	
		return str.substring(i);
	}
	
	/***
	 * 输入的金额格式为NYYYY...,
	 * 其中N为'D','C',与符号有关，D为负，C为正
	 * N后面的为0填充的数值信息，最后两位为小数
	 * @param str String
	 */
	public static String formatAmount(String str) {
		// Example: "D000123456" has length 10. The D gives "-", the zeros at indexes 1 to 3 are
		// dropped and 1234 is copied. The point is written when i reaches 8, then 56 follows,
		// giving "-1234.56".
		StringBuffer retString = new StringBuffer();
		// Stays false until the first nonzero digit or the forced "0" is written; until then zeros
		// and other characters are skipped, which strips the padding.
		boolean find = false;
		for (int i = 0; i < str.length(); i++) {
			// 8.46类型
			if (i + 2 == str.length()) {
				// When no integer digit has been written, a "0" goes before the
				// point, and find is set so that zeros in the fraction are kept: "C00000006" gives
				// "0.06".
				if (!find) {
					retString.append('0');
					find = true;
				}
				// The point goes in before the character at this index is examined, so the last
				// two characters are read as the fraction. A length-2 input such as "C5" gets "0."
				// even before its sign is handled and gives "0.5", while an empty input gives "".
				retString.append('.');
			}

			char ch = str.charAt(i);
			// D，发生额前取反
			if (i == 0 && ch == 'D') {
				retString.append('-');
				continue;
			}
			// C，发生额前不用特殊操作
			if (i == 0 && ch == 'C')
				continue;

			// 剔除首部的0
			if (!find && ch == '0')
				continue;

			// 发生额自第一个大于0的字符开始
			if (!find && ch >= '1' && ch <= '9') {
				retString.append(ch);
				find = true;
				continue;
			}
			// Non-digit characters before the first significant digit are discarded here, without
			// raising an error.
			if (!find)
				continue;

			// Once find is set, only digits are copied, so zeros inside the number are kept and
			// any other character is silently left out.
			if (ch >= '0' && ch <= '9')
				retString.append(ch);
		}
		return retString.toString();
	}
	

public static String responseMessage(String str){
        // Each branch matches the whole code with equals, so case and length must match exactly.
        // Any code not listed falls through to the generic retry message at the end.
        if(str.equals("H0")) return "交易失败，请重试";
        else if(str.equals("HA")) return "密码位数不对";
        else if(str.equals("HC")) return "网络故障";
        else if(str.equals("H1")) return "响应报文MAC校验失败";  
        else if(str.equals("H2")) return "请求报文与响应报文交易处理码不一致";  
        else if(str.equals("H3")) return "请求报文与响应报文交易金额不一致";  
        else if(str.equals("H4")) return "请求报文与响应报文交易流水号不一致";  
        else if(str.equals("H5")) return "请求报文与响应报文终端代码不一致";  
        else if(str.equals("H6")) return "请求报文与响应报文商户代码不一致";  
        else if(str.equals("H7")) return "请求报文与响应报文数据不一致";     //以H开头的程序可处理的错误代码
        // 银联联机交易响应码
        else if(str.equals("01")) return "交易失败，请联系发卡行";
        else if(str.equals("02")) return "交易失败，请联系发卡行";
        else if(str.equals("03")) return "商户未登记";
        else if(str.equals("04")) return "没收卡，请联系收单行";
        else if(str.equals("05")) return "交易失败，请联系发卡行";
        else if(str.equals("06")) return "交易失败，请联系发卡行";
        else if(str.equals("07")) return "没收卡，请联系收单行";
        else if(str.equals("09")) return "交易失败，请重试";
        else if(str.equals("12")) return "交易失败，请重试";
        else if(str.equals("13")) return "交易金额超限，请重试";
        else if(str.equals("14")) return "无效卡号，请联系发卡行";
        else if(str.equals("15")) return "此卡不能受理";
        else if(str.equals("19")) return "交易失败，请联系发卡行";
        else if(str.equals("20")) return "交易失败，请联系发卡行";
        else if(str.equals("21")) return "交易失败，请联系发卡行";
        else if(str.equals("22")) return "操作有误，请重试";
        else if(str.equals("23")) return "交易失败，请联系发卡行";
        else if(str.equals("25")) return "交易失败，请联系发卡行";
        else if(str.equals("30")) return "交易失败，请重试";
        else if(str.equals("31")) return "此卡不能受理";
        else if(str.equals("33")) return "过期卡，请联系发卡行";
        else if(str.equals("34")) return "没收卡，请联系收单行";
        else if(str.equals("35")) return "没收卡，请联系收单行";
        else if(str.equals("36")) return "此卡有误，请换卡重试";
        else if(str.equals("37")) return "没收卡，请联系收单行";
        else if(str.equals("38")) return "密码错误次数超限";
        else if(str.equals("39")) return "交易失败，请联系发卡行";
        else if(str.equals("40")) return "交易失败，请联系发卡行";
        else if(str.equals("41")) return "没收卡，请联系收单行";
        else if(str.equals("42")) return "交易失败，请联系发卡方";
        else if(str.equals("43")) return "没收卡，请联系收单行";
        else if(str.equals("44")) return "交易失败，请联系发卡行";
        else if(str.equals("51")) return "余额不足，请查询";
        else if(str.equals("52")) return "交易失败，请联系发卡行";
        else if(str.equals("53")) return "交易失败，请联系发卡行";
        else if(str.equals("54")) return "过期卡，请联系发卡行";
        else if(str.equals("55")) return "密码错，请重试";
        else if(str.equals("56")) return "交易失败，请联系发卡行";
        else if(str.equals("57")) return "交易失败，请联系发卡行";
        else if(str.equals("58")) return "终端无效，请联系收单行或银联";
        else if(str.equals("59")) return "交易失败，请联系发卡行";
        else if(str.equals("60")) return "交易失败，请联系发卡行";
        else if(str.equals("61")) return "金额太大";
        else if(str.equals("62")) return "交易失败，请联系发卡行";
        else if(str.equals("63")) return "交易失败，请联系发卡行";
        else if(str.equals("64")) return "交易失败，请联系发卡行";
        else if(str.equals("65")) return "超出取款次数限制";
        else if(str.equals("66")) return "交易失败，请联系收单行或银联";
        else if(str.equals("67")) return "没收卡";
        else if(str.equals("68")) return "交易超时，请重试";
        else if(str.equals("75")) return "密码错误次数超限";
        else if(str.equals("77")) return "请向网络中心签到";
        else if(str.equals("79")) return "POS终端重传脱机数据";
        else if(str.equals("90")) return "交易失败，请稍后重试";
        else if(str.equals("91")) return "交易失败，请稍后重试";
        else if(str.equals("92")) return "交易失败，请稍后重试";
        else if(str.equals("93")) return "交易失败，请联系发卡行";
        else if(str.equals("94")) return "交易失败，请稍后重试";
        else if(str.equals("95")) return "交易失败，请稍后重试";
        else if(str.equals("96")) return "交易失败，请稍后重试";
        else if(str.equals("97")) return "终端未登记，请联系收单行或银联";
        else if(str.equals("98")) return "交易超时，请重试";
        else if(str.equals("99")) return "校验错，请重新签到";
        else if(str.equals("A0")) return "校验错，请重新签到";
        else return "交易失败，请稍后重试";
    }
}
