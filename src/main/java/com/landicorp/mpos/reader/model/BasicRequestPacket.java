/*
 * Holds the fields of one command frame (class, instruction, two parameter bytes, data and LE) and
 * serializes them with toBytes; setData keeps the stored length in step with the data array.
 */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.BasicPacket;

public class BasicRequestPacket extends BasicPacket {
	private static final String DEBUG_TAG = "BasicRequestPacket";

	private byte cla;
	private byte ins;

	public BasicRequestPacket() {
	}

	/**
	 * Data goes through setData so the length field is set along with it.
	 */
	public BasicRequestPacket(byte cla, byte ins, byte p1, byte p2, byte[] data, byte le) {
		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		setData(data);
		this.le = le;
	}

	public byte getCla() {
		return cla;
	}

	public void setCla(byte cla) {
		this.cla = cla;
	}

	public byte getIns() {
		return ins;
	}

	public void setIns(byte ins) {
		this.ins = ins;
	}

	public byte getP1() {
		return p1;
	}

	public void setP1(byte p1) {
		this.p1 = p1;
	}

	public byte getP2() {
		return p2;
	}

	public void setP2(byte p2) {
		this.p2 = p2;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * A null array and an empty one both leave length at 0, which makes toBytes write a 00 00
	 * length and no data bytes.
	 */
	public void setData(byte[] data) {
		if(data!=null){
			this.length = data.length;
			this.data = data;
		}else{
			this.length = 0;
			this.data = null;
		}

	}

	public byte getLe() {
		return le;
	}

	public void setLe(byte le) {
		this.le = le;
	}

	private byte p1;
	private byte p2;
	private int length;
	private byte[] data;
	private byte le;

	// Layout: CLA INS P1 P2, two-byte big-endian data length, data, LE
	@Override
	public byte[] toBytes() {
		// Four header bytes, two length bytes, the data and LE: three data bytes give a 10-byte
		// frame, and no data gives 7.
		byte[] r = new byte[length + 7];
		r[0] = cla;
		r[1] = ins;
		r[2] = p1;
		r[3] = p2;
		int pos = 4;
		if (length != 0) {
			r[pos] = (byte) ((data.length >> 8) & 0xFF);
			pos++;
			r[pos] = (byte) (data.length & 0xFF);
			pos++;
			System.arraycopy(data, 0, r, pos, data.length);
			pos += data.length;
		}else{
			r[pos] = 0;
			pos++;
			r[pos] = 0;
			pos++;
		}
		r[pos] = le;
		return r;
	}

	@Override
	public BasicPacket fromBytes(byte[] data) {
		return null;
	}
}
