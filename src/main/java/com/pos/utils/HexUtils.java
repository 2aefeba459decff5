/*
 * Converts between GBK text bytes, hex-digit text and raw byte arrays: hex input is parsed two
 * characters per byte, and output uses uppercase two-digit pairs.
 */
package com.pos.utils;

import java.io.UnsupportedEncodingException;

public class HexUtils {
	public static byte[] getBytes(String s){
		byte[] sBytes = null;
		try { 
			sBytes = s.getBytes("GBK"); 
        } catch (UnsupportedEncodingException e) { 
        	e.printStackTrace();
        } 
		return sBytes;
	}
	
	public static byte[] hex2byte(byte[] b) {
		// 如果长度不是偶数
		if ((b.length % 2) != 0)
			throw new IllegalArgumentException("长度不是偶数");

		byte[] b2 = new byte[b.length / 2];

		for (int n = 0; n < b.length; n += 2) {
			String item = new String(b, n, 2);
			// Each pair parses base 16, so "3F" gives 63; a non-hex pair throws
			// NumberFormatException.
			b2[n / 2] = (byte) Integer.parseInt(item, 16);
		}
		return b2;
	}

	public static byte[] hexStringToBytes(String hexString)
			throws UnsupportedEncodingException {
		return hex2byte(hexString.getBytes("GBK"));
	}

	public static String toHex(byte[] buf) {
		return toHexRange(buf, 0, buf.length);
	}

	public static String toHexRange(byte[] buf, int start, int count) {
		String s = "";
		int len = start + count;
		// An overlong count is clamped so the loop stops at the array end.
		if (len > buf.length) {
			len = buf.length;
		}
		for (int i = start; i < len; i++) {
			// Masking with 0xFF turns a negative byte such as -1 into 255, printed as FF.
			String ss = Integer.toHexString(buf[i] & 0xFF);
			if (ss.length() == 1) {
				ss = '0' + ss;
			}
			ss = ss.toUpperCase();
			s += ss;
		}
		return s;
	}
}
