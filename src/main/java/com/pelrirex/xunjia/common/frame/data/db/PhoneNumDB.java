/*
 * Opens phone_num.db at version 4 with one table of name, relation, phone, uid and status columns,
 * created by onCreate. getInstance shares one lazily built helper.
 */
package com.pelrirex.xunjia.common.frame.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 联系人电话数据库
 */
public class PhoneNumDB extends SQLiteOpenHelper {
	private static PhoneNumDB instance = null;
	private static int DB_VERSION = 4;

	public PhoneNumDB(Context context) {
		super(context, "phone_num.db", null, DB_VERSION);
	}

	public static PhoneNumDB getInstance(Context ctx) {
		if (instance == null) {
			instance = new PhoneNumDB(ctx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS ").append("phone_num_table").append("(")
				.append("_id integer primary key autoincrement,")
				.append("name").append(" TEXT,")
				.append("relation").append(" TEXT,")
				.append("phone").append(" TEXT,")
				.append("uid").append(" TEXT,")
				.append("status").append(" TEXT")
				.append(")");
		db.execSQL(sb.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version rise drops the table with all its rows and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS phone_num_table");
		onCreate(db);
	}
}
