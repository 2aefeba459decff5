/*
 * Keeps one pending reversal record in the file reverse.txt under ActivityHelper's data directory.
 * saveReverseData writes a string as GB2312 bytes; it creates the file, or overwrites an existing
 * one when forceWrite is set. hasReverseData reports whether non-blank content is present,
 * readReverseData returns it, and clearReverseData deletes the file. Each call resolves the path
 * again from ActivityHelper.getInstance().
 */
package transaction;

import android.annotation.SuppressLint;
import android.util.Log;

import com.pos.core.ByteCursor;

import response.ActivityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReverseStore {
	private final String logTag = "TransData";
	private final String reverseFileName = "reverse.txt";
	private static boolean reverseSaved = false;

	public ReverseStore() {

	}

	@SuppressLint("NewApi")
    public synchronized boolean hasReverseData() {
		boolean hasData = false;
		File file;

		ActivityHelper ah = ActivityHelper.getInstance();
		file = new File(ah.dataDir + reverseFileName);
		if (!file.exists()) {
			return false;
		} else {
			FileInputStream is = null;
			try {
				is = new FileInputStream(file);
				byte[] buffie = new byte[is.available()];
				is.read(buffie, 0, buffie.length);
				ByteCursor c = new ByteCursor(buffie);
				String rData = c.readGbkString(buffie.length);
				// Content that is only whitespace counts as no data. The file is then removed at
				// once, so that a reversal saved later is kept.
				rData = rData.trim();
				is.close();
				if (rData.isEmpty()) {
					file.delete();
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A read failure is reported as data present, so an unreadable file is not treated
				// as absent.
				hasData = true;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}

		}
		return hasData;
	}

	public synchronized String readReverseData() {

		File file = null;
		InputStream is = null;
		String rData = "";
		ActivityHelper ah = ActivityHelper.getInstance();
		file = new File(ah.dataDir + reverseFileName);

		try {
			if (!file.exists()) {

				Log.v(logTag, "ReverseData Not Exists!");
				// A missing file, a failed open and a read error all return "", the same result as
				// an empty file.
				return rData;
			} else {
				is = ah.openInput(reverseFileName);
				if (is == null) {
					Log.v(logTag, "ReverseData Open Faild!");
					return rData;
				}
				byte[] buffie = new byte[is.available()];
				is.read(buffie, 0, buffie.length);
				ByteCursor c = new ByteCursor(buffie);
				rData = c.readGbkString(buffie.length);
				is.close();
			}
		} catch (Exception e) {
			Log.v(logTag, "ReverseData Read Exception!");
			rData = "";
			return rData;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
		}

		Log.v(logTag, "ReverseData:" + rData);
		return rData;
	}

	public boolean saveReverseData(final String rData, boolean forceWrite) {
		boolean hasSaved = false;

		File file;
		OutputStream os = null;
		ActivityHelper ah = ActivityHelper.getInstance();
		file = new File(ah.dataDir + reverseFileName);
		try {
			if (!file.exists()) {
				if (!file.createNewFile())
					return hasSaved;

				file.canWrite();
				file.canRead();
			} else if (!forceWrite) {
				return hasSaved;
			}
			os = ah.openOutput(reverseFileName);
			if (os == null)
				return hasSaved;

			byte[] buffie = rData.getBytes("GB2312");
			os.write(buffie, 0, buffie.length);

		} catch (Exception e) {
			e.printStackTrace();
			// If writing fails after createNewFile, an empty file remains; hasReverseData later
			// treats it as no data and deletes it.
			return hasSaved;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		hasSaved = true;
		reverseSaved = true;
		return hasSaved;
	}

	public synchronized boolean clearReverseData() {
		boolean hasCleared = false;
		File file;
		ActivityHelper ah = ActivityHelper.getInstance();
		file = new File(ah.dataDir + reverseFileName);

		// A file that does not exist counts as cleared, so the method returns true.
		if (file.exists()) {
			if (!file.delete()) {
				Log.v(logTag, "clrReverseData File Del Faild!");
				return hasCleared;
			}
		}
		reverseSaved = false;
		hasCleared = true;
		return hasCleared;
	}
}
