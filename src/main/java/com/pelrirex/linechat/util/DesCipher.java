/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding and returns them as uppercase hex, and
 * reverses that. encrypt and decrypt build the same key from a fixed string and share the iv
 * array, so decrypt reverses only output made with that pair. bytesToHex produces exactly the form
 * that hexToBytes reads back.
 */
package com.pelrirex.linechat.util;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * des 加密解密
 * 
 */
public class DesCipher {

	/**
	 * Eight bytes, which is the DES block size that CBC requires for its initialisation vector.
	 */
	private static final byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };

	public static String encrypt(String message) throws Exception {
		IvParameterSpec ivSpec = new IvParameterSpec(iv);

		byte[] keyBytes = "CHANGEME".getBytes();

		SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);

		// getBytes here and new String in decrypt both use the platform default charset, so both
		// ends must share it.
		byte[] enc = cipher.doFinal(message.getBytes());

		return bytesToHex(enc);
	}

	public static String bytesToHex(byte[] original) {
		StringBuffer buffer = new StringBuffer();
		String temp;
		for (int index = 0; index < original.length; index++) {
			// Masking with 0xFF turns negative bytes into 0-255. A single hex digit gets a leading
			// zero, so 10 becomes 0A.
			temp = Integer.toHexString(original[index] & 0XFF);
			if (temp.length() == 1)
				temp = "0" + temp;
			buffer.append(temp.toUpperCase(Locale.getDefault()));
		}
		return buffer.toString();
	}

	public static byte[] hexToBytes(String original) {
		byte[] byteData = null;
		if (original != null && !original.equals("")) {
			original = original.toUpperCase(Locale.getDefault());
			// Each output byte takes two characters, so an odd-length string loses its last
			// character. Null or empty input returns null.
			int length = original.length() / 2;
			char[] hexChar = original.toCharArray();
			byteData = new byte[length];
			for (int index = 0; index < length; index++) {
				int position = index * 2;
				byteData[index] = (byte) (hexCharValue(hexChar[position]) << 4
						| hexCharValue(hexChar[position + 1])); // Muse cast byte
			}
		}
		return byteData;
	}

	private static byte hexCharValue(char hexChar) {
		final String hexTable = "0123456789ABCDEF";
		// Returns the character's position, 0 to 15. Any other character gives -1.
		return (byte) hexTable.indexOf(hexChar);
	}

	public static String decrypt(String message) throws Exception {
		byte[] bytesrc = hexToBytes(message);
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		byte[] keyBytes = "CHANGEME".getBytes();
		SecretKeySpec key = new SecretKeySpec(keyBytes, "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
		byte[] retByte = cipher.doFinal(bytesrc);
		// Decodes the plaintext bytes with the platform default charset, matching encrypt.
		return new String(retByte);
	}

}
