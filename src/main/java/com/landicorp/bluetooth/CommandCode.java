/*
 * Defines single-byte command codes, each equal to the ASCII letter in its comment; for example,
 * CODE_ACK is 0x41, which is 'A'.
 */
package com.landicorp.bluetooth;

public class CommandCode {
	public static final byte CODE_ACK = 0x41; // 'A',
	public static final byte CODE_NAK = 0x4e; // 'N',
	public static final byte CODE_END = 0x44; // 'D',
	public static final byte CODE_PAUSE = 0x50; // 'P',
	public static final byte CODE_CONNECT = 0x43; // 'C',
	public static final byte CODE_SEND = 0x53; // 'S',
	public static final byte CODE_MESSAGE = 0x4d;// 'M'
}
