/*
 * Opens account.db at schema version 1 through SQLiteOpenHelper, which runs onCreate on the first
 * open and onUpgrade when the version rises. getInstance shares one helper per process.
 */
package com.pelrirex.xunjia.common.frame.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The accounts database (account.db): the phone numbers registered or logged in on this device,
 * with the time each was last used.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_ACCOUNT = "account";
    private static AccountDbHelper instance;

    public AccountDbHelper(Context context) {
        super(context, "account.db", null, 1);
    }

    /**
     * Synchronized, so concurrent first calls still create only one helper. The application
     * context keeps the shared instance from holding an activity.
     */
    public static synchronized AccountDbHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new AccountDbHelper(ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "unique" on account keeps each phone number in at most one row; a second insert of the
        // same number violates the constraint.
        db.execSQL("create table IF NOT EXISTS " + TABLE_ACCOUNT
                + "(_id integer primary key autoincrement, account TEXT unique, last_used LONG)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table, so every stored account is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
        onCreate(db);
    }
}
