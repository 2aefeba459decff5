/*
 * Opens a SQLite database by copying a prebuilt cities.db from the app assets over the helper's
 * database file. getInstance hands out one shared helper. The first getWritableDatabase call on an
 * instance opens the file, closes it, overwrites it with the asset copy and reopens it; later
 * calls just open the file. If the copy fails, the error is logged and the helper's own database
 * is returned, and the copy is tried again on the next call.
 */
package com.pelrirex.api.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrirex.network.utils.NetWorkLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CitiesDB extends SQLiteOpenHelper {

    private static final String TAG = "CitiesDB";
    /**
     * Stays true until an asset copy finishes, so the copy happens once per instance rather than
     * on every open.
     */
    private boolean mCreareDatabase = true;
    private Context mContext;
    private File mDatabasePath;
    private static volatile CitiesDB instance;

    public CitiesDB(Context context) {
        super(context, "cities.db", null, 1);
        mContext = context;
        mDatabasePath = mContext.getDatabasePath("cities.db");
    }

    /**
     * Double-checked locking on the volatile field builds a single helper; the context from the
     * first call is kept, and contexts passed later are ignored.
     */
    public static CitiesDB getInstance(Context context) {
        if (instance == null) {
            // 避免数据库创建时，多线程操作数据库
            synchronized (CitiesDB.class) {
                if (instance == null) {
                    instance = new CitiesDB(context);
                }
            }
        }
        return instance;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Opening first lets the helper create the database file and its directory before the copy
        // overwrites that file.
        SQLiteDatabase writableDatabase = super.getWritableDatabase();
        if (mCreareDatabase) {
            try {
                writableDatabase = copyDatabaseFile(writableDatabase);
            } catch (Exception e) {
                NetWorkLog.e(TAG, "" + e);
                writableDatabase = super.getWritableDatabase();
            }
        }
        return writableDatabase;
    }

    private SQLiteDatabase copyDatabaseFile(SQLiteDatabase writableDatabase) throws IOException {
        // The open handle is closed before the file is overwritten, and the final reopen in this
        // method returns a handle on the copied content.
        writableDatabase.close();
        InputStream open = mContext.getAssets().open("cities.db");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(mDatabasePath);
            try {
                copy(open, fileOutputStream);
            } finally {
                fileOutputStream.close();
            }
        } finally {
            open.close();
        }
        mCreareDatabase = false;
        return super.getWritableDatabase();
    }

    private int copy(InputStream open, OutputStream fileOutputStream) throws IOException {
        byte[] buffer = new byte[4096];
        int size = 0;
        while (true) {
            int read = open.read(buffer);
            if (-1 != read) {
                fileOutputStream.write(buffer, 0, read);
                size += read;
            } else {
                return size;
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        NetWorkLog.d(TAG, "Create db success!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String airlines_table = "DROP TABLE IF EXISTS airlines";
        sqLiteDatabase.execSQL(airlines_table);
        String cities_table = "DROP TABLE IF EXISTS city_table";
        sqLiteDatabase.execSQL(cities_table);
        String city_airlines_table = "DROP TABLE IF EXISTS city_airlines";
        sqLiteDatabase.execSQL(city_airlines_table);
        String elong_city_table = "DROP TABLE IF EXISTS elong_city";
        sqLiteDatabase.execSQL(elong_city_table);
        String province_table = "DROP TABLE IF EXISTS province_table";
        sqLiteDatabase.execSQL(province_table);
        String zone_abroad = "DROP TABLE IF EXISTS zone_abroad";
        sqLiteDatabase.execSQL(zone_abroad);
    }
}
