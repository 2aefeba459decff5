/*
 * Persists one Serializable object per file in app-private storage using Java serialization. save
 * replaces the file's contents and reports whether the write and flush succeeded. load returns
 * null when the context is null, the file is absent, or reading fails; when the stored class
 * layout no longer matches, it also deletes the file. isLoadable runs a full load just to test for
 * a non-null result, while exists only checks that the file is present.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableCache {

	public static boolean save(Context cxt, Serializable obj, String file_name) {
		boolean is_saved = false;

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name rather than appending.
			fos = cxt.openFileOutput(file_name, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			is_saved = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Either stream may still be null if opening failed; the empty catches absorb that and
			// any close error.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}

		return is_saved;
	}

	public static Serializable load(Context cxt, String file_name) {

		// exists returns false for a null context, so a null context yields null here instead of
		// an exception.
		if (!SerializableCache.exists(cxt, file_name))
			return null;

		Serializable obj = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = cxt.openFileInput(file_name);
			ois = new ObjectInputStream(fis);
			// A stored object that is not Serializable fails this cast and falls into the general
			// catch, returning null.
			obj = (Serializable) ois.readObject();

		} catch (FileNotFoundException e) {
			obj = null;
		} catch (Exception e) {
			e.printStackTrace();
			obj = null;
			// 类结构已变化时删除旧的缓存文件
			if (e instanceof InvalidClassException) {
				cxt.getFileStreamPath(file_name).delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}

		return obj;
	}

	/**
	 * Deserializes the whole object only to discard it, so this costs as much as load.
	 */
	public static boolean isLoadable(Context cxt, String file_name) {
		return SerializableCache.load(cxt, file_name) != null;
	}

	public static boolean exists(Context cxt, String file_name) {
		return cxt != null && cxt.getFileStreamPath(file_name).exists();
	}

}
