/*
 * Follows the same pattern: cache.db at version 1, onCreate makes the cache table, onUpgrade
 * rebuilds it, and getInstance shares one helper.
 */
package com.pelrirex.xunjia.common.frame.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache database (cache.db): serialized replies kept under a key, with the time they were
 * stored.
 */
public class CacheDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_CACHE = "cache";
    private static CacheDbHelper instance;

    public CacheDbHelper(Context context) {
        super(context, "cache.db", null, 1);
    }

    /**
     * A synchronized lazy singleton on the application context, so all callers share one helper.
     */
    public static synchronized CacheDbHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new CacheDbHelper(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // cache_key is the primary key, so each key has at most one row; object holds the
        // serialized reply as bytes.
        db.execSQL("create table IF NOT EXISTS " + TABLE_CACHE
                + "(cache_key TEXT primary key, object BLOB, time LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops every cached entry, and the table starts empty again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        onCreate(db);
    }
}
