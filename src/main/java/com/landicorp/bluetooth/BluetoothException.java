/*
 * Checked exception for Bluetooth failures that can carry an integer error type alongside its
 * message.
 */
package com.landicorp.bluetooth;

public class BluetoothException extends Exception {
	
	private static final long serialVersionUID = -1972772397310692462L;
	
	/**
	 * Zero unless setErrorType is called; neither constructor sets it.
	 */
	private int errorType;

	public int getErrorType() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public BluetoothException() {
		super();
	}
	
	public BluetoothException(String detailMessage) {
		super(detailMessage);
	}
}
