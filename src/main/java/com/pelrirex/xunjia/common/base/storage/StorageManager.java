package com.pelrirex.xunjia.common.base.storage;

import android.os.Environment;

import java.io.File;

/**
 * Folders and files of the app on the external storage (pictures taken for chats, ...).
 */
public class StorageManager {

	private static StorageManager instance;
	private final File root;

	private StorageManager() {
		root = Environment.getExternalStorageDirectory();
	}

	public static synchronized StorageManager getInstance() {
		if (instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}

	/** Makes the folder dir (relative to the storage root) if it is not there; true when it exists. */
	public boolean createDir(String dir) {
		File folder = new File(root, dir);
		return folder.isDirectory() || folder.mkdirs();
	}

	/** The file name in the folder dir (relative to the storage root). */
	public File getFile(String dir, String name) {
		return new File(new File(root, dir), name);
	}
}
