/*
 * Command frame holding a code byte, an optional data payload, a sequence number and an
 * acknowledged flag, all settable after construction.
 */
package com.landicorp.bluetooth;

import java.util.List;

public class CommandFrame {
	
	/**
	 * General command code, see {@link CommandCodes}
	 */
	private byte command;
	private List<Byte> data;
	
	private int sequence;
	private boolean acknowledged;
	
	public CommandFrame(byte command, List<Byte> data)
	{
		this.command = command;
		// ACK and NAK frames carry no payload, so any data passed in is dropped; setData can still
		// attach data later.
		if (this.command == CommandCodes.ACK_CODE
				|| this.command == CommandCodes.NAK_CODE) {
			this.data = null;
		}
		else {
			this.data = data;
		}
	}
	
	public CommandFrame()
	{
		// Default frame is an ACK with null data, sequence 0 and not acknowledged.
		this(CommandCodes.ACK_CODE, null);
	}
	
	public byte getCommand() {
		return command;
	}
	public void setCommand(byte command) {
		this.command = command;
	}
	public void setData(List<Byte> data) {
		this.data = data;
	}
	public List<Byte> getData() {
		return data;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	public void setAcknowledged(boolean acknowledged) {
		this.acknowledged = acknowledged;
	}

}
