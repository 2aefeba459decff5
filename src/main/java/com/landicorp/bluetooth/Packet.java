/*
 * Models a frame that is filled through setters and turned by toBytes or toByteList into one fixed
 * layout: head, command, two-byte sequence, two-byte length, prefix data, terminator, end, suffix
 * data. Both two-byte fields are written high byte first.
 */
package com.landicorp.bluetooth;

import java.util.ArrayList;
import java.util.List;

public class Packet {

	private byte command;
	/**
	 * Both serializers write length exactly as stored; neither computes it from prefixData or
	 * suffixData.
	 */
	private short length;
	private int sequence;
	private byte head;
	private byte terminator;
	private byte end;
	private List<Byte> prefixData;
	private List<Byte> suffixData;

	/**
	 * suffixData keeps its default null here, and both serializers treat a null list as empty.
	 */
	public Packet() {
		command = 0;
		length = 0;
		sequence = 0;
		head = 0;
		terminator = 0;
		end = 0;
		prefixData = null;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte channelCode) {
		this.command = channelCode;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public short getLength() {
		return length;
	}

	public void setLength(short length) {
		this.length = length;
	}

	public byte getTerminator() {
		return terminator;
	}

	public void setTerminator(byte terminator) {
		this.terminator = terminator;
	}

	public byte getHead() {
		return head;
	}

	public void setHead(byte head) {
		this.head = head;
	}

	public byte getEnd() {
		return end;
	}

	public void setEnd(byte end) {
		this.end = end;
	}

	public List<Byte> getSuffixData() {
		return suffixData;
	}

	public void setSuffixData(List<Byte> receiptData) {
		this.suffixData = receiptData;
	}

	public List<Byte> getPrefixData() {
		return prefixData;
	}

	public void setPrefixData(List<Byte> cmdParam) {
		this.prefixData = cmdParam;
	}

	public byte[] toBytes() {
		int packSize = 0;
		if (this.suffixData != null) {
			packSize += this.suffixData.size();
		}
		if (this.prefixData != null) {
			packSize += this.prefixData.size();
		}
		// head, command, sequence(2), length(2), terminator, end
		packSize += 8;

		// Example: a 3-byte prefix and a 2-byte suffix give 13 bytes, with prefix at 6..8,
		// terminator at 9, end at 10 and suffix at 11..12.
		byte[] packet = new byte[packSize];
		int index = 0;
		packet[index++] = head;
		packet[index++] = command;
		// Only the low 16 bits of sequence are sent, so 0x1234 gives 0x12, 0x34 and 0x10005 gives
		// 0x00, 0x05.
		packet[index++] = (byte) ((sequence >> 8) & 0xff);
		packet[index++] = (byte) (sequence & 0xff);
		// Because length is a short, the shift sign-extends, but the mask keeps just its two
		// bytes; for example, -1 gives 0xff, 0xff.
		packet[index++] = (byte) ((length >> 8) & 0xff);
		packet[index++] = (byte) (length & 0xff);
		if (this.prefixData != null) {
			for (int i = 0; i < this.prefixData.size(); i++) {
				packet[index++] = this.prefixData.get(i);
			}
		}
		packet[index++] = terminator;
		packet[index++] = end;
		if (this.suffixData != null) {
			for (int i = 0; i < this.suffixData.size(); i++) {
				packet[index++] = this.suffixData.get(i);
			}
		}
		return packet;
	}

	public List<Byte> toByteList() {
		int listSize = 0;
		if (this.suffixData != null) {
			listSize += this.suffixData.size();
		}
		if (this.prefixData != null) {
			listSize += this.prefixData.size();
		}
		// head, command, sequence(2), length(2), terminator, end
		listSize += 8;
		// Builds the same byte order as toBytes, in a list presized to the final count.
		List<Byte> pack = new ArrayList<Byte>(listSize);

		pack.add(head);
		pack.add(command);
		pack.add((byte) ((sequence >> 8) & 0xff));
		pack.add((byte) (sequence & 0xff));
		pack.add((byte) ((length >> 8) & 0xff));
		pack.add((byte) (length & 0xff));
		if (this.prefixData != null) {
			pack.addAll(this.prefixData);
		}
		pack.add(terminator);
		pack.add(end);
		if (this.suffixData != null) {
			pack.addAll(this.suffixData);
		}

		return pack;
	}
}
