/*
 * Builds the wire form of a protocol frame from separately set fields. Both toBytes and toByteList
 * write the same order: start byte, command, length and checksum as two big-endian bytes each,
 * header data, separator, end byte, then trailer data. Length and checksum are written as stored,
 * never computed from the data, so callers must set them first.
 */
package com.landicorp.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * Protocol frame structure information.
 */
public class DataFrame {
	
	private byte startByte;
	private byte endByte;
	/**
	 * Only the low 16 bits are written; e.g. 300 goes out as 0x01 then 0x2C.
	 */
	private int length;
	private short checksum;
	private byte command;
	private byte separator;
	/**
	 * Null header or trailer lists add no bytes; the eight fixed bytes are always written.
	 */
	private List<Byte> headerData;
	private List<Byte> trailerData;
	
	/**
	 * A default frame serialises to eight zero bytes.
	 */
	public DataFrame() {
		startByte = 0;
		endByte = 0;
		length = 0;
		checksum = 0;
		command = 0;
		separator = 0;
		headerData = null;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public short getChecksum() {
		return checksum;
	}

	public void setChecksum(short checksum) {
		this.checksum = checksum;
	}

	public byte getSeparator() {
		return separator;
	}

	public void setSeparator(byte separator) {
		this.separator = separator;
	}

	public byte getStartByte() {
		return startByte;
	}

	public void setStartByte(byte startByte) {
		this.startByte = startByte;
	}

	public byte getEndByte() {
		return endByte;
	}

	public void setEndByte(byte endByte) {
		this.endByte = endByte;
	}

	public List<Byte> getTrailerData() {
		return trailerData;
	}

	public void setTrailerData(List<Byte> trailerData) {
		this.trailerData = trailerData;
	}
	
	public List<Byte> getHeaderData() {
		return headerData;
	}

	public void setHeaderData(List<Byte> headerData) {
		this.headerData = headerData;
	}

	public byte[] toBytes() {
		
		int totalLength = 0;
		
		if (trailerData != null) {
			totalLength += trailerData.size();
		}
		
		if (headerData != null) {
			totalLength += headerData.size();
		}
		
		// Eight fixed bytes: start, command, two of length, two of checksum, separator and end;
		// e.g. header 3 and trailer 2 give 13 bytes.
		totalLength += 8;
		
		byte[] messageBytes = new byte[totalLength];
		
		messageBytes[0] = startByte;
		messageBytes[1] = command;
		messageBytes[2] = (byte) ((length >> 8) & 0xff);
		messageBytes[3] = (byte) (length & 0xff);
		messageBytes[4] = (byte) ((checksum >> 8) & 0xff);
		messageBytes[5] = (byte) (checksum & 0xff);
		
		int nIndex = 0;
		
		if (this.headerData != null) {
			for (int i = 0; i < this.headerData.size(); i++) {
				messageBytes[nIndex + 6] = this.headerData.get(i);
				nIndex++;
			}
		}
		
		// Separator follows the header at 6 plus header size; with a 3-byte header it sits at 9,
		// the end byte at 10, trailer from 11.
		int messageIndex = nIndex + 6; 
		
		messageBytes[messageIndex] = this.separator;
		messageIndex++;
		messageBytes[messageIndex] = this.endByte;
		messageIndex++;
		
		if (this.trailerData != null) {
			for (int i = 0; i < this.trailerData.size(); i++) {
				messageBytes[messageIndex] = this.trailerData.get(i);
				messageIndex++;
			}
		}
		
		return messageBytes;
	}
	
	/**
	 * Same layout as toBytes but as a boxed list, with the header and trailer lists appended
	 * whole.
	 */
	public List<Byte> toByteList() {
		int totalLength = 0;
		
		if (trailerData != null) {
			totalLength += trailerData.size();
		}
		
		if (headerData != null) {
			totalLength += headerData.size();
		}
		
		totalLength += 8;
		
		List<Byte> messageBytes = new ArrayList<Byte>(totalLength);
		
		messageBytes.add(startByte);
		messageBytes.add(command);
		messageBytes.add((byte) ((length >> 8) & 0xff));
		messageBytes.add((byte) (length & 0xff));
		messageBytes.add((byte) ((checksum >> 8) & 0xff));
		messageBytes.add((byte) (checksum & 0xff));
		
		
		// write header data
		if (this.headerData != null) {
			messageBytes.addAll(headerData);
		}
		
		messageBytes.add(separator);
		messageBytes.add(endByte);
		
		// write trailer data
		if (this.trailerData != null) {
			messageBytes.addAll(trailerData);
		}
		
		return messageBytes;
	}

}
