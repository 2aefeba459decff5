/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex digits, or an empty
 * string if MD5 is unavailable.
 */
package com.pelrirex.xunjia.common.frame.utils;

import java.security.MessageDigest;

public class Md5Helper {
	/**
	 * 将字符串进行MD5加密
	 * @param strSrc 要加密的字符串
	 * @return
	 */
	public static String md5(String strSrc) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e){
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		
		char[] chars = strSrc.toCharArray();
		byte[] bytes = new byte[chars.length];
		
		for (int i = 0; i < chars.length; i++) {
			// Keeps only the low 8 bits of each char. A null strSrc throws at toCharArray.
			bytes[i] = (byte) chars[i];
		}

		byte[] md5Bytes = md5.digest(bytes);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Byte -1 becomes 255 and is written "ff"; byte 10 becomes "a", which the pad below
			// turns into "0a".
			int val = ((int) md5Bytes[i]) & 0xff; // 将byte转化为int
			if (val < 16) {
				// 转化成十六进制不够两位，前面加零
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
