/*
 * Reads GBK strings one after another from a byte array; each call uses up length bytes starting
 * at the shared position.
 */
package com.evvorio.reader;

import java.io.UnsupportedEncodingException;

public class ByteReader {
	private byte[] data = null;
	private int position = 0;

	public ByteReader(byte[] data) {
		this.position = 0;
		this.data = data;
	}

	public String readString(int length) throws UnsupportedEncodingException {
		if (length == 0){
			return "";
		}
		
		byte[] bs = new byte[length];
		// If fewer than length bytes remain, this throws IndexOutOfBoundsException before position
		// moves.
		System.arraycopy(data, position, bs, 0, bs.length);
		position = position + length;
		return new String(bs, "GBK");
	}
}
