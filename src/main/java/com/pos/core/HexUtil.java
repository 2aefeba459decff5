package com.pos.core;

import java.io.UnsupportedEncodingException;

public class HexUtil {

	public static byte[] toGbkBytes(String aValue) {
		byte[] gbkBytes = null;
		try {
			gbkBytes = aValue.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return gbkBytes;
	}

	/**
	 * convert ASCII hex char bytes to binary bytes
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] hexToBytes(byte[] data) {
		if (data.length % 2 != 0)
			throw new IllegalArgumentException("长度不是偶数");
		byte[] bouts = new byte[data.length / 2];
		for (int i = 0; i < data.length; i += 2) {

			String tmpstr = new String(data, i, 2);
			bouts[(i / 2)] = (byte) Integer.parseInt(tmpstr, 16);
		}
		return bouts;
	}

	/**
	 * convert String to GBK bytes then convert them as hex bytes
	 * 
	 * @param data
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static byte[] gbkHexToBytes(String data)
			throws UnsupportedEncodingException {
		return hexToBytes(data.getBytes("GBK"));
	}

	public static String bytesToHex(byte[] bs) {
		return bytesToHex(bs, 0, bs.length);
	}

	public static String bytesToHex(byte[] bs, int i, int len) {
		int next = i + len > bs.length ? bs.length : i + len;
		String toHexString = "";
		for (; i < next; i++) {
			String hex = Integer.toHexString(bs[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			toHexString = toHexString + hex.toUpperCase();
		}
		return toHexString;
	}
}
