/*
 * Serves a prebuilt city database. The first getWritableDatabase call on an instance lets
 * SQLiteOpenHelper open or create cities.db, then closes it, overwrites the file with the
 * cities.db asset and reopens it. onCreate makes no tables, so all content comes from the asset.
 * getInstance shares one lazily built helper.
 */
package com.pelrirex.xunjia.common.frame.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * sqlite
 */
public class CitiesDB extends SQLiteOpenHelper {

	private Context context;
	/**
	 * Stays true until a copy succeeds, so the next call retries a failed copy. The flag is per
	 * instance, so each new helper copies the asset again. Only getWritableDatabase checks it.
	 */
	private boolean needsCopy = true;
	private final File dbFile;
	private static CitiesDB instance = null;

	public CitiesDB(Context context) {
		super(context,  "cities.db",  null, 1);
		this.context = context;
		dbFile = context.getDatabasePath("cities.db");
	}

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = super.getWritableDatabase();
		// on first access, overwrite the database with the copy bundled in assets
		if (needsCopy) {
			try {
				db = copyFromAssets(db);
			} catch (Exception e) {
				CommUtil.logDebug("CitiesDB", "error :" + e);
				// Callers get null when the asset copy fails and must check for it.
				db = null;
			}
		}
		return db;
	}

	private SQLiteDatabase copyFromAssets(SQLiteDatabase db) throws IOException {
		SQLiteDatabase newDb = null;
		// The file is closed first so it is not held open while it is replaced; the reopen below
		// then reads the copied file.
		db.close();
		InputStream in = context.getAssets().open("cities.db");
		try {
			OutputStream out = new FileOutputStream(dbFile);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		needsCopy = false;
		newDb = super.getWritableDatabase();
		return newDb;
	}

	/**
	 * @return Returns the number of bytes copied successfully
	 * @throws IOException
	 */
	private static int copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesTransferred = 0;
		// Reads until read returns -1. For example, a 10 000-byte asset read as 4096, 4096 and
		// 1808 bytes returns 10 000.
		for (;;) {
			int count = in.read(buffer);
			if (-1 == count) {
				break;
			}
			out.write(buffer, 0, count);
			bytesTransferred += count;
		}
		return bytesTransferred;
	}
	
	public static CitiesDB getInstance(Context ctx) {
		if (instance == null) {
			instance = new CitiesDB(ctx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		CommUtil.logDebug("CitiesDB", "Create db success");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the tables that come from the asset file; onCreate then creates none of them
		// again.
		db.execSQL("DROP TABLE IF EXISTS city_table");
		db.execSQL("DROP TABLE IF EXISTS airlines");
		db.execSQL("DROP TABLE IF EXISTS city_airlines");
		db.execSQL("DROP TABLE IF EXISTS province_table");
		db.execSQL("DROP TABLE IF EXISTS elong_city");
		db.execSQL("DROP TABLE IF EXISTS zone_abroad");
		onCreate(db);

	}
}
