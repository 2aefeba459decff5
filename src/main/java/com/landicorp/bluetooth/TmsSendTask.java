/*
 * Constructor passes every entry of a directory, in listing order, to a new FileDownloader on the
 * given socket and records the outcome in two public fields. It stops at the first failing entry;
 * messages are appended with no separator, so several successes repeat the success text.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.File;

public class TmsSendTask {
	private static final String TAG = "L_tmsSend"; 
	
	/**
	 * Accumulates text from every processed entry; stays empty for an empty directory.
	 */
	public String resultMessage = "";
	/**
	 * 0 after all entries succeed or the directory is empty, 1 on null arguments, a path error or
	 * the first failed entry.
	 */
	public int resultCode = 0;
	public TmsSendTask(BluetoothSocket bluetoothSocket, String path) {
		super();
		if(bluetoothSocket == null || path == null) {
			BluetoothLogger.error(TAG, "(bluetoothSocket==null)||(path==null)");
			resultCode = 1;
			this.resultMessage += "bluetoothSocket=null||path=null";
		}else {
			BluetoothLogger.debug(TAG, "bluetoothSocket=" + bluetoothSocket + ",path=" + path);
			
			// every file in the directory is downloaded in turn
			File pathFile = new File(path);
			
			// listFiles returns null when the path is not a directory or cannot be read, which
			// leads to the path error branch.
			File[] files = pathFile.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					BluetoothLogger.debug(TAG, "i=" +  i + ",file name=" + files[i].getName());
					String filePath = files[i].getAbsolutePath();
					BluetoothLogger.debug(TAG, "i=" +  i + ",filePath=" + filePath);
					FileDownloader downloader = new FileDownloader(bluetoothSocket, filePath);
					int ret = downloader.download(filePath, null);
					
					if (ret != 0) {
						BluetoothLogger.error(TAG, "example_download.downLoad failed,ret=" + ret);
						switch (ret) {
						case -1:
							resultMessage += "unsurpported file error";
							break;
						case -2:
							resultMessage += "handshark error";
							break;
						case -3:
							resultMessage += "file path error";
							break;
						case -4:
							resultMessage += "Failed to operate the file";
							break;
						case -5:
							resultMessage += "file transmit error";
							break;
						case -7:
							resultMessage += "it is downloading currently, it can not download now.";
							break;
						case -8:
						// -8, -6 and any other unlisted nonzero value report unknown error.
						default:
							resultMessage += "unknown error";
							break;
						}
						this.resultCode = 1;
					}else {
						resultMessage += "tmsSend successful";
						this.resultCode = 0;
					}
					// Each downloader is closed before the loop may break, so the failing one is
					// closed too.
					downloader.close();
					if (this.resultCode != 0) {
						BluetoothLogger.error(TAG, "i=" +  i + ",download error happen");
						break;
					}
					
				}
			}else {
				resultMessage += "path error";
				this.resultCode = 1;
			}
			
		}
	}
}
