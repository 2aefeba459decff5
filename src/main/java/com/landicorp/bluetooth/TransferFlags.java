/*
 * Holds two process-wide static send and receive flags, both false at start; every caller reads
 * and writes the same values, with no synchronization.
 */
package com.landicorp.bluetooth;

public final class TransferFlags {
	
	private static  boolean sendFlag = false;
	private static  boolean receiveFlag = false;
	
	public static boolean isSendFlag() {
		return sendFlag;
	}

	public static  void setSendFlag(boolean sendFlag) {
		TransferFlags.sendFlag = sendFlag;
	}

	public static  boolean isReceiveFlag() {
		return receiveFlag;
	}

	public static  void setReceiveFlag(boolean receiveFlag) {
		TransferFlags.receiveFlag = receiveFlag;
	}
}
