/*
 * Listener for transfer start and progress, reported as a bare count or against a total.
 */
package com.landicorp.bluetooth;

public interface TransferCallback {
	
	public void onProgressTotal(final int progress, final int total);
	
	public void onProgress(final int currentProgress);

	public void onTransferStart();

}
