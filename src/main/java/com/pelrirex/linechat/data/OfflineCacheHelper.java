/*
 * Creates and opens the SQLite file for the offline chat cache. The helper exists once per
 * process: callers get it from getInstance and then a writable handle from getDatabase. On first
 * creation of the file, the framework calls onCreate, which builds five tables: conversation list,
 * chat messages, users, and two tables holding a min and max time string per uid. The schema
 * version is fixed at 1.
 */
package com.pelrirex.linechat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 离线消息缓存
 * 
 */
public class OfflineCacheHelper extends SQLiteOpenHelper {

	/**
	 * Volatile so that the double-checked locking in getInstance never hands another thread a
	 * helper that is only partly constructed.
	 */
	private static volatile OfflineCacheHelper instance = null;

	/**
	 * Private, so getInstance is the only way in. The file name and version 1 decide which file is
	 * opened and when onCreate runs; null selects the default cursor factory.
	 */
	private OfflineCacheHelper(Context context) {
		super(context, "offline_cache.db", null, 1);
	}

	/**
	 * Only the context passed on the first call is kept. Later calls return the same helper and
	 * ignore their argument.
	 */
	public static OfflineCacheHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (OfflineCacheHelper.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// building a helper.
				if (instance == null) {
					instance = new OfflineCacheHelper(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs once, when the database file does not yet exist. The log line records that no
		// indexes are built here.
		createTables(db);
		Log.e("MessageDB", "onCreate() ---> 不创建索引");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * No table references another, so the order is free. Every statement uses IF NOT EXISTS, so
	 * running this against an existing database leaves its tables and rows untouched.
	 */
	private void createTables(SQLiteDatabase db) {
		createConversationListTable(db);
		createChatTable(db);
		createUserTable(db);
        createChatTimePointTable(db);
        createConversationTimePointTable(db);
	}

	/**
	 * Message rows. Apart from the autoincrement key and chat_number, every column is VARCHAR or
	 * TEXT. SQLite gives these text affinity, so ids and dates stored here compare as strings.
	 */
	private void createChatTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("create table IF NOT EXISTS")
		.append(" ").append("chat").append("(")
		.append("chat_table_id").append(" integer primary key autoincrement,")
		.append("chat_number").append(" integer,")
		.append("chat_id").append(" VARCHAR(20),")
		.append("chat_from_uid").append(" VARCHAR(20),")
		.append("chat_to_uid").append(" VARCHAR(20),")
		.append("chat_tt").append(" VARCHAR(3),")
		.append("chat_ft").append(" VARCHAR(3),")
		.append("chat_belong").append(" VARCHAR(20),")
		.append("chat_content").append(" TEXT,")
		.append("chat_date").append(" VARCHAR(20),")
		.append("chat_id_local").append(" VARCHAR(20),")
		.append("chat_cid").append(" VARCHAR(20),")
		.append("chat_isread").append(" VARCHAR(2),")
		.append("chat_send_state").append(" VARCHAR(2),")
		.append("chat_media").append(" TEXT")
		.append(")");
		db.execSQL(sql.toString());
	}

	/**
	 * One row per conversation summary. Counts such as total and unread are VARCHAR columns, so
	 * they come back as text and must be parsed by readers.
	 */
	private void createConversationListTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("create table IF NOT EXISTS")
		.append(" ").append("conversation_list").append("(")
        .append("conversation_list_table_id").append(" integer primary key autoincrement,")
        .append("conversation_list_cid").append(" VARCHAR(20),")
        .append("conversation_list_img").append(" VARCHAR(250),")
        .append("conversation_list_name").append(" VARCHAR(200),")
        .append("conversation_list_ctype").append(" VARCHAR(2),")
        .append("conversation_list_from_type").append(" VARCHAR(2),")
        .append("conversation_list_to_type").append(" VARCHAR(2),")
        .append("conversation_list_total").append(" VARCHAR(20),")
        .append("conversation_list_unread").append(" VARCHAR(10),")
        .append("conversation_list_date").append(" VARCHAR(20),")
        .append("conversation_list_belong").append(" VARCHAR(20),")
        .append("conversation_list_latest").append(" VARCHAR(255)")
		.append(")");
		db.execSQL(sql.toString());
	}

    /**
     * Holds a min and max time string for each chat_time_point_uid, stored as text.
     */
    private void createChatTimePointTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("create table IF NOT EXISTS")
                .append(" ").append("chat_time_point_table").append("(")
                .append("chat_time_point_table_id").append(" integer primary key autoincrement,")
                .append("chat_time_point_uid").append(" VARCHAR(20),")
                .append("chat_time_min").append(" VARCHAR(20),")
                .append("chat_time_max").append(" VARCHAR(20)")
                .append(")");
        db.execSQL(sql.toString());
    }

    /**
     * Same layout as the chat time-point table, but keyed by conversation_time_point_uid.
     */
    private void createConversationTimePointTable(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("create table IF NOT EXISTS")
                .append(" ").append("conversation_time_point_table").append("(")
                .append("conversation_time_point_table_id").append(" integer primary key autoincrement,")
                .append("conversation_time_point_uid").append(" VARCHAR(20),")
                .append("conversation_time_min").append(" VARCHAR(20),")
                .append("conversation_time_max").append(" VARCHAR(20)")
                .append(")");
        db.execSQL(sql.toString());
    }

	private void createUserTable(SQLiteDatabase db) {
		StringBuffer sql = new StringBuffer();
		sql.append("create table IF NOT EXISTS")
		.append(" ").append("user").append("(")
		.append("user_table_id").append(" integer primary key autoincrement,")
		.append("uid").append(" VARCHAR(20),")
		.append("avatar").append(" VARCHAR(250),")
		.append("name").append(" VARCHAR(200),")
		.append("type").append(" VARCHAR(3)")
		.append(")");
		db.execSQL(sql.toString());
	}

	/**
	 * Each call goes through getWritableDatabase, which opens the file on first use and runs
	 * onCreate if needed. This may block on disk I/O.
	 */
	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

}
