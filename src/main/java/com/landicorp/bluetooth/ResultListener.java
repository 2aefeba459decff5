/*
 * Receives an operation's outcome: success, an error code, or progress given as current out of
 * total.
 */
package com.landicorp.bluetooth;

public interface ResultListener {
	
	public void onSuccess();

	public void onError(int errorCode);

    public void onProgress(int current,int total);
	
	
}
