/*
 * Computes an 8-byte MAC over a string of hex digits using DES in CBC mode with a zero IV and a
 * 16-byte key set through setKey. computeMac prefixes the data with its length, turns the hex text
 * into bytes and pads them with 0xFF to a multiple of 8. When pan3 is longer than 13 characters,
 * 12 of its characters are also XORed in. It then runs either single DES with the key's first
 * half, or encrypt-decrypt-encrypt with the first, second and first halves.
 */
package com.pos.core;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MacCalculator {
	/**
	 * Every cipher call starts CBC from this IV, and nothing in the class writes to it.
	 */
	private static byte[] zeroIv = new byte[8];
	/**
	 * rawKey holds the key given to setKey, and workKey is the copy that computeMac splits into
	 * two 8-byte DES keys.
	 */
	byte[] rawKey = new byte[16];
	byte[] workKey = new byte[16];

	public void setKey(byte[] key) {
		if ((key == null) || (key.length == 0))
			return;
		// Keys longer than 16 bytes are cut to 16. A shorter key overwrites only its own length,
		// so the remaining bytes keep their earlier values. A null or empty key leaves both arrays
		// as they were.
		System.arraycopy(key, 0, this.rawKey, 0, key.length > 16 ? 16
				: key.length);
		updateWorkKey();
	}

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

	public static byte[] stringToHexBytes(String data)
			throws UnsupportedEncodingException {
		return hexToBytes(data.getBytes("GBK"));
	}

	public static byte[] padBytes(byte[] src, byte padch, int align,
			boolean rightAlign) {
		// Pads to a multiple of align, so 5 bytes with align 8 get 3 pad bytes. rightAlign puts
		// the padding in front, otherwise it goes after. Input that is already aligned comes back
		// as a copy, except that align 1 still gets one pad byte.
		int rest = src.length % align;
		if ((rest != 0) || (align == 1)) {
			int lastSegSize = align - rest;
			byte[] lastSegment = new byte[lastSegSize];
			byte[] bout = new byte[src.length + lastSegSize];
			for (int i = 0; i < lastSegSize; ++i) {
				lastSegment[i] = padch;
			}
			if (rightAlign) {
				System.arraycopy(lastSegment, 0, bout, 0, lastSegment.length);
				System.arraycopy(src, 0, bout, lastSegment.length, src.length);
			} else {
				System.arraycopy(src, 0, bout, 0, src.length);
				System.arraycopy(lastSegment, 0, bout, src.length,
						lastSegment.length);
			}
			return bout;
		}

		byte[] bout = new byte[src.length];
		System.arraycopy(src, 0, bout, 0, src.length);

		return bout;
	}

	public static byte[] xorBytes(byte[] a, byte[] b, int argLen) {
		// argLen must not exceed the length of either array, and bytes beyond argLen are dropped.
		byte[] xored = new byte[argLen];
		for (int i = 0; i < argLen; ++i) {
			xored[i] = ((byte) (a[i] ^ b[i]));
		}
		return xored;
	}

	public void updateWorkKey() {
		System.arraycopy(this.rawKey, 0, this.workKey, 0, this.rawKey.length);
	}

	public byte[] computeMac(String data, String pan3, boolean is8BytesLen)
			throws UnsupportedEncodingException {
		if ((data == null) || (data.length() == 0)) {
			return null;
		}

		byte[] key1 = new byte[8];
		byte[] key2 = new byte[8];

		System.arraycopy(this.workKey, 0, key1, 0, key1.length);
		System.arraycopy(this.workKey, key1.length, key2, 0, key1.length);

		// The length goes in as decimal text, padded to two digits when it has one: 7 becomes
		// "07", 12 stays "12" and 150 keeps three digits.
		String padlentmp = data.length() + "";
		String padlenstr = padlentmp.length() == 2 ? padlentmp : "0"
				+ padlentmp;

		padlenstr = padlenstr + data;
		// Hex text needs an even length to become bytes, so an "F" nibble fills the gap. For
		// example, "1234567" becomes "071234567F", which is bytes 07 12 34 56 7F, then 0xFF
		// padding brings it to 8 bytes.
		if (padlenstr.length() % 2 != 0) {
			padlenstr = padlenstr + "F";
		}
		byte[] dataDes = new byte[8];

		byte[] paddedData = (byte[]) null;
		// The data and the length prefix are both read as hex, so length 12 becomes byte 0x12. Any
		// character that is not a hex digit makes Integer.parseInt throw NumberFormatException.
		if ((pan3 == null) || (pan3.length() <= 13)) {
			paddedData = padBytes(stringToHexBytes(padlenstr), (byte) -1, 8,
					false);
		} else {
			// Takes the 12 characters just before the last one; for a 16-character pan3 these are
			// characters 3 through 14. They become 6 bytes, which are left-padded with two zero
			// bytes to 8.
			pan3 = pan3.substring(pan3.length() - 13, pan3.length() - 1);
			byte[] panbytes = stringToHexBytes(pan3);
			panbytes = padBytes(panbytes, (byte) 0, 8, true);
			byte[] padstrlebytes = padBytes(stringToHexBytes(padlenstr),
					(byte) -1, 8, false);

			// Only the first 8 bytes of each array are XORed, so the result is a single block.
			paddedData = xorBytes(padstrlebytes, panbytes, 8);
		}

		if (is8BytesLen) {
			desCbcCrypt(paddedData, dataDes, key1, true);
		} else {
			// Encrypts with key1, decrypts with key2, then encrypts with key1 again (two-key
			// triple DES), reusing paddedData as scratch between the steps.
			desCbcCrypt(paddedData, dataDes, key1, true);
			desCbcCrypt(dataDes, paddedData, key2, false);
			desCbcCrypt(paddedData, dataDes, key1, true);
		}
		return dataDes;
	}

	public void desCbcCrypt(byte[] inbytes, byte[] out, byte[] keybytes,
			boolean isEncrypt) {
		IvParameterSpec ivSpec = new IvParameterSpec(zeroIv);
		SecretKeySpec key = new SecretKeySpec(keybytes, "DES");

		Cipher encryptCipher = null;
		byte[] cipherText = (byte[]) null;
		try {
			// Mode 1 is Cipher.ENCRYPT_MODE and mode 2 is DECRYPT_MODE. With NoPadding, inbytes
			// must be a multiple of 8 bytes long, or doFinal throws IllegalBlockSizeException.
			encryptCipher = Cipher.getInstance("DES/CBC/NoPadding");
			if (isEncrypt)
				encryptCipher.init(1, key, ivSpec);
			else {
				encryptCipher.init(2, key, ivSpec);
			}
			cipherText = encryptCipher.doFinal(inbytes);
			// out must hold cipherText.length bytes. When a caught cipher exception occurs, its
			// trace is printed and out is left unchanged.
			System.arraycopy(cipherText, 0, out, 0, cipherText.length);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			return;
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			return;
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
			return;
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			return;
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
	}
}
