/*
 * Reads and writes a fixed byte array through one position, so reads and writes on the same cursor
 * advance the same index. The array is never grown, and writes past its end throw. readByte and
 * readBytes check for the end only before they start, and the string readers do not check it at
 * all. Static helpers turn bytes into uppercase hex text and unpack nibbles into hex characters.
 */
package com.pos.core;

import java.io.UnsupportedEncodingException;

public class ByteCursor {
	private byte[] data = null;
	private int position = 0;

	public ByteCursor(byte[] data) {
		this.position = 0;
		this.data = data;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int pos) {
		this.position = pos;
	}

	public void writeByte(byte value) {
		// There is no bounds check, so writing at or past the array's end throws
		// ArrayIndexOutOfBoundsException.
		this.data[this.position] = value;
		this.position += 1;
	}

	public void writeBytes(byte[] datastr) {
		if (datastr.length > 0) {
			System.arraycopy(datastr, 0, this.data, this.position,
					datastr.length);
			this.position += datastr.length;
		}
	}

	public void writeBytes(byte[] datastr, int offset, int length) {
		// The guard tests the whole source array, not length, so offset and length go straight to
		// arraycopy, which rejects out-of-range values.
		if (datastr.length > 0) {
			System.arraycopy(datastr, offset, this.data, this.position, length);
			this.position += length;
		}
	}

	public boolean isEof() {
		return this.position >= this.data.length;
	}

	public byte readByte() {
		// -1 marks the end, but a stored 0xFF byte also reads as -1, so callers that must tell
		// them apart check isEof first.
		if (this.position >= this.data.length) {
			return -1;
		}
		return this.data[(this.position++)];
	}

	public byte[] readBytes(int length) {
		// Only a read starting at or past the end gives null; a read that starts inside but runs
		// past the end throws from arraycopy.
		if (this.position >= this.data.length) {
			return null;
		}
		byte[] bresult = new byte[length];
		System.arraycopy(this.data, this.position, bresult, 0, length);
		this.position += length;
		return bresult;
	}

	public void skip(int i) {
		this.position += i;
	}

	public String readHexString(int length) throws UnsupportedEncodingException {
		if (length == 0) {
			return "";
		}
		// Each byte becomes two uppercase hex characters, so bytes 0x0A 0xFF 0x01 give "0AFF01".
		String result = toHexString(this.data, this.position, length);
		this.position += length;
		return result;
	}

	public String readGbkString(int length)
			throws UnsupportedEncodingException {
		if (length == 0) {
			return "";
		}
		byte[] datatmp = null;
		datatmp = new byte[length];
		System.arraycopy(this.data, this.position, datatmp, 0, datatmp.length);
		this.position += length;
		// length counts bytes, not characters, so a two-byte GBK Chinese character needs length 2.
		return new String(datatmp, "GBK");
	}

	public static String toHexString(byte[] b, int offset, int length) {
		StringBuffer buffer = new StringBuffer();
		for (int i = offset; i < offset + length; ++i) {
			// Masking with 0xFF keeps negative bytes positive, and a single digit gets a leading
			// zero, so 0x05 gives "05" and -1 gives "FF".
			String s = Integer.toHexString(b[i] & 0xFF);
			if (s.length() == 1) {
				buffer.append("0");
			}
			buffer.append(s);
		}
		return buffer.toString().toUpperCase();
	}

	public static void printWithLabel(String label, byte[] data) {
		printWithLabel(label, data, 0, data.length);
	}

	public static void printWithLabel(String label, byte[] data, int offset,
			int len) {
		ByteCursor bc = new ByteCursor(data);
		bc.setPosition(offset);
		try {
			System.out.println(label + ":" + bc.readHexString(len));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// Expands packed nibbles from a into ASCII hex characters in b
	public static void unpackNibbles(byte[] b, int bi, byte[] a, int ai,
			int zeroIndex, int oddAlign) {
		int j;
		int oddStart;
		int n;
		// With an odd zeroIndex and oddAlign 1, the first digit comes from the low nibble of
		// a[ai], and zeroIndex digits are still written. Each nibble becomes '0'-'9' or 'A'-'F'.
		// For example, with a = {0x12, 0x3F} and zeroIndex 3, oddAlign 0 writes "123" and oddAlign
		// 1 writes "23F".
		if (((zeroIndex & 0x1) == 1) && (oddAlign == 1)) {
			oddStart = 1;
			zeroIndex++;
		} else {
			oddStart = 0;
		}
		for (j = oddStart; j < zeroIndex; ++j) {
			if ((j & 0x1) == 1) {
				n = a[ai] & 0xFF & 0xF;
				++ai;
			} else {
				n = (a[ai] & 0xFF) >> 4;
			}
			b[bi] = ((byte) (((n <= 9) ? 48 : 55) + n));
			++bi;
		}
	}
}
