/*
 * Hashing and DES helpers that produce hex text. MD5 gives a lowercase digest. encryptDES encrypts
 * with a fixed key in CBC mode and returns uppercase hex, and decryptDES reverses this by parsing
 * the hex back to bytes. Both DES directions must share the key, the IV and the platform default
 * charset to round-trip.
 */
package com.pelrirex.linechat.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {
	public static final String KEY_DES = "CHANGEME";
	private static final byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };


	/**
	 * Returns an empty string if MD5 is unavailable. Otherwise it returns 32 lowercase hex
	 * characters with each byte zero-padded, so 0x0a becomes "0a".
	 */
	public static String MD5(String plainText) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
			return "";
		}
		byte[] byteArray = plainText.getBytes(Charset.forName("UTF-8"));
		byte[] md5Bytes = md.digest(byteArray);

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = md5Bytes[i] & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}

		return hexValue.toString();
	}

	public static String encryptDES(String encryptString) throws Exception {
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		SecretKeySpec key = new SecretKeySpec(KEY_DES.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
		// Plaintext bytes use the default charset. PKCS5 padding fills to a multiple of 8 bytes,
		// so a 5-byte input yields 8 bytes, which is 16 hex characters.
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes());

		return parseByte2HexStr(encryptedData);
	}

	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase(Locale.getDefault()));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		hexString = hexString.toUpperCase(Locale.getDefault());
		// An odd-length string drops its last character, and charToByte maps any character outside
		// 0-9A-F to -1. Example: "1F" gives (1<<4)|15 = 31.
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	public static String decryptDES(String decryptString) throws Exception {
		byte[] byteMi = hexStringToBytes(decryptString);
		IvParameterSpec zeroIv = new IvParameterSpec(iv);
		byte[] keyBytes = KEY_DES.getBytes();
		SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		
		cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
		byte decryptedData[] = cipher.doFinal(byteMi);

		// Decoded with the default charset, which matches encryptDES.
		return new String(decryptedData);
	}
}
