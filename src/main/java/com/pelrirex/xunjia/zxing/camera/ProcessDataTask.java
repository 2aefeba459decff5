/*
 * Background task that rotates a preview frame 90 degrees clockwise and returns the bytes as a
 * String. perform() starts it on the shared thread-pool executor from Honeycomb on, and uses the
 * serial execute() on older versions.
 */
package com.pelrirex.xunjia.zxing.camera;

import android.os.AsyncTask;
import android.os.Build;

public class ProcessDataTask extends AsyncTask<Void, Void, String> {
	private byte[] mData;
	private Size mSize;

	public ProcessDataTask(byte[] data, Size size) {
		mData = data;
		mSize = size;
	}

	public ProcessDataTask perform() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[]{});
		} else {
			execute();
		}
		return this;
	}

	public void cancelTask() {
		// cancel(true) also interrupts the worker thread. It is skipped once the task has
		// finished.
		if (getStatus() != AsyncTask.Status.FINISHED) {
			cancel(true);
		}
	}

	@Override
	protected String doInBackground(Void... voids) {
		byte[] rotatedData = rotateYUVdata90(mData);
		return new String(rotatedData);
	}

	private byte[] rotateYUVdata90(byte[] data) {
		byte[] rotatedData = new byte[data.length];
		int height = mSize.height;
		int width = mSize.width;
		// fill the output sequentially, walking each column from the last row back
		int index = 0;
		for (int x = 0; x < width; x++) {
			for (int y = height - 1; y >= 0; y--) {
				rotatedData[index] = data[y * width + x];
				index++;
			}
		}
		return rotatedData;
	}

}
