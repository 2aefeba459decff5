/*
 * Single-byte command codes placed in frames; CommandFrame checks the ACK and NAK codes to decide
 * whether a frame keeps its data.
 */
package com.landicorp.bluetooth;

public class CommandCodes {
    public static final byte ACK_CODE = 0x41;
    public static final byte NAK_CODE = 0x4E;
    public static final byte DATA_CODE = 0x44;
    public static final byte PARAM_CODE = 0x50;
    public static final byte CANCEL_CODE = 0x43;
    public static final byte STATUS_CODE = 0x53;
    public static final byte MESSAGE_CODE = 0x4D;
}
