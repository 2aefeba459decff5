/*
 * Sends every entry of a directory over a Bluetooth socket from inside the constructor, using one
 * BluetoothFileDownloader per entry, and reports through resultCode (0 or 1) and resultMessage.
 * Each entry's text is appended with no separator, and the loop stops at the first failing entry.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.File;

public class TmsSender {

	private static final String TAG = "L_tmsSend";
	public String resultMessage = "";
	public int resultCode = 0;

	public TmsSender(BluetoothSocket bluetoothSocket, String path) {
		// If either argument is null, resultCode becomes 1 and no transfer is attempted.
		if((bluetoothSocket==null)||(path==null))
		{
			BluetoothLog.error(TAG, "(bluetoothSocket==null)||(path==null)");
			resultCode = 1;
			resultMessage += "bluetoothSocket=null||path=null";
			return;
		}
		BluetoothLog.debug(TAG, "bluetoothSocket="+bluetoothSocket+",path="+path);
		BluetoothFileDownloader landi_download = null;
		File file = new File(path);
		// listFiles returns null when path is not a readable directory, which leads to the "path
		// error" branch; an empty directory leaves resultCode 0 and resultMessage empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				String fileName = f.getName();
				BluetoothLog.debug(TAG, "i="+i+",file name="+fileName);

				String filePath = f.getAbsolutePath();
				BluetoothLog.debug(TAG, "i="+i+",filePath="+filePath);

				landi_download = new BluetoothFileDownloader(bluetoothSocket, filePath);

				int ret = landi_download.download(filePath, null);

				if (ret != 0) {
					BluetoothLog.error(TAG, "landi_download.downLoad failed,ret="+ret);
					// Each return code maps to a fixed text; -6 and any value not listed fall to
					// the default "unknown error".
					switch (ret) {
					case -8:
						resultMessage += "unknown error";
						break;
					case -7:
						resultMessage += "it is downloading currently, it can not download now.";
						break;
					case -5:
						resultMessage += "file transmit error";
						break;
					case -4:
						resultMessage += "Failed to operate the file";
						break;
					case -3:
						resultMessage += "file path error";
						break;
					case -2:
						resultMessage += "handshark error";
						break;
					case -1:
						resultMessage += "unsurpported file error";
						break;
					default:
						resultMessage += "unknown error";
					}

					resultCode = 1;
				} else {
					resultMessage += "tmsSend successful";
					resultCode = 0;
				}
				// The downloader is closed before the failure check, so the one for the failing
				// entry is released too.
				landi_download.close();
				if (resultCode != 0) {
					BluetoothLog.error(TAG, "i="+i+",download error happen");
					break;
				}
			}
		} else {
			resultMessage += "path error";
			resultCode = 1;
		}

	}
}
