/*
 * Defines offline.db at version 29, a set of offline cache tables holding rows in BLOB and TEXT
 * columns. onCreate builds thirteen tables. onUpgrade, which SQLiteOpenHelper runs when the stored
 * version is lower, drops those same thirteen and rebuilds them empty, so an upgrade discards all
 * cached rows. It also raises a static upgrading flag that callers read through isUpgrading and
 * reset through clearUpgrading. getInstance shares one lazily built helper.
 */
package com.pelrirex.xunjia.common.frame.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrirex.xunjia.common.frame.utils.CommUtil;

/**
 * 离线缓存数据库
 * 
 */
public class OfflineDB extends SQLiteOpenHelper {
	private static OfflineDB instance = null;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
	 * empties every table below.
	 */
	private static int DB_VERSION = 29;
	/**
	 * Static, so it spans all instances in the process. onUpgrade sets it and only clearUpgrading
	 * resets it, so it stays true until a caller clears it.
	 */
	private static boolean upgrading = false;

	public OfflineDB(Context context) {
		super(context, "offline.db", null, DB_VERSION);
		CommUtil.logDebug("OfflineDB", "init");
	}
	   public static boolean isUpgrading() {
	        return upgrading;
	    }
	    
	    public static void clearUpgrading() {
	        upgrading = false;
	    }

	/**
	 * Builds one shared helper on first use; later calls ignore their context and reuse the first
	 * one.
	 */
	public static OfflineDB getInstance(Context ctx) {
		if (instance == null) {
			instance = new OfflineDB(ctx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Creation order does not matter: no table references another, and each statement uses IF
		// NOT EXISTS.
		createContactsOfflineTable(db);
		createOfflineMarketinfoTable(db);
		createProfileDetialTable(db);
		createOfflineMsgTable(db);
		createOfflineNoticeMsgTable(db);
		createNewContactsTable(db);
		createOfflineServiceSortTable(db);
		createOfflineContactsCountryTable(db);
		createOfflineNewsTopTable(db);
		createOfflineNewsItemTable(db);
		createOfflineNewsSinceidMaxidTable(db);
		createOfflineUserTable(db);
		createOfflinePhotosTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CommUtil.logDebug("OfflineDB", "onUpgrade");
		// Set before any drop, so the flag is already up if a statement below throws.
		upgrading = true;
		// Every table that onCreate builds is dropped here, thirteen in all, so no old schema or
		// row survives. A new create method needs a matching drop here, or its table keeps its old
		// columns after an upgrade.
		db.execSQL("DROP TABLE IF EXISTS offline_msg");
		db.execSQL("DROP TABLE IF EXISTS offline_notice_msg");
		db.execSQL("DROP TABLE IF EXISTS offline_news_top");
		db.execSQL("DROP TABLE IF EXISTS contacts_offline_table");
		db.execSQL("DROP TABLE IF EXISTS offline_photos");
		db.execSQL("DROP TABLE IF EXISTS offline_user");
		db.execSQL("DROP TABLE IF EXISTS offline_marketinfo");
		 db.execSQL("DROP TABLE IF EXISTS profile_detial");
		 db.execSQL("DROP TABLE IF EXISTS new_contcats");
		 db.execSQL("DROP TABLE IF EXISTS offline_service_sort");
		 db.execSQL("DROP TABLE IF EXISTS offline_contacts_country");
		 db.execSQL("DROP TABLE IF EXISTS offline_news_item");
		 db.execSQL("DROP TABLE IF EXISTS offline_news_sinceid_maxid");

		onCreate(db);
	}

	private void createContactsOfflineTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// "id integer primary key" makes id an alias for SQLite's rowid, so a row inserted without
		// an id gets the next number. Most tables here follow this pattern.
		sb.append("create table IF NOT EXISTS ").append("contacts_offline_table")
				.append("(")
				.append("id integer primary key,").append("object").append(" BLOB,")
				.append("contact_uid").append(" integer")
				.append(")");
		db.execSQL(sb.toString());

	}

	private void createOfflineMsgTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// Every column except id is TEXT, so flags, dates and read states are stored as strings.
		// Numeric comparisons need a CAST or handling by the caller.
		sb.append("create table IF NOT EXISTS ").append("offline_msg").append("(")
				.append("id integer primary key,")
				.append("offline_msg_id").append(" TEXT,")
				.append("from_uid").append(" TEXT,")
				.append("to_uid").append(" TEXT,")
				.append("content").append(" TEXT,")
				.append("date").append(" TEXT,")
				.append("is_group").append(" TEXT,")
				.append("user_uid").append(" TEXT,")
				.append("state").append(" TEXT,")
				.append("img").append(" TEXT,")
				.append("mty").append(" TEXT,")
				.append("id_local").append(" TEXT,")
				.append("tip").append(" TEXT,")
				.append("credit").append(" TEXT,")
				.append("isread_online").append(" TEXT,")
				.append("isread_local").append(" TEXT")	
				.append(")");

		db.execSQL(sb.toString());
	}

	private void createOfflineNoticeMsgTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS ").append("offline_notice_msg").append("(")
				.append("id integer primary key,")
				.append("offline_notice_msg_id").append(" TEXT,")
				.append("addtime").append(" TEXT,")
				.append("class1").append(" TEXT,")
				.append("class2").append(" TEXT,")
				.append("pid").append(" TEXT,")
				.append("content").append(" TEXT,")
				.append("user_id").append(" TEXT,")
				.append("sub_title").append(" TEXT,")
				.append("stat_online").append(" TEXT,")
				.append("stat_local").append(" TEXT,")
				.append("title").append(" TEXT")
						.append(")");

		db.execSQL(sb.toString());
	}

	private void createOfflineMarketinfoTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// One BLOB per row plus an integer type, so rows are told apart by that type column rather
		// than by table.
		sb.append("create table IF NOT EXISTS ").append("offline_marketinfo").append("(")
				.append("id integer primary key,")
				.append("offline_marketinfo_object").append(" BLOB,")
				.append("offline_marketinfo_type").append(" integer")
				.append(")");
		db.execSQL(sb.toString());
	}
	private void createProfileDetialTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS ").append("profile_detial").append("(")
				.append("id integer primary key,")
				.append("profile_detial_object").append(" BLOB,")
				.append("profile_detial_id").append(" integer")
				.append(")");
		db.execSQL(sb.toString());
	}
	
	
	private void createNewContactsTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// Table and column names use the spelling new_contcats; onUpgrade drops that same
		// spelling, and queries must match it.
		sb.append("create table IF NOT EXISTS ").append("new_contcats").append("(")
				.append("id integer primary key,")
				.append("new_contcats_object").append(" BLOB,")
				.append("new_contcats_msg_array").append(" TEXT,")
				.append("new_contcats_user_id").append(" TEXT")
				.append(")");
		db.execSQL(sb.toString());
	}
	
	private void createOfflinePhotosTable(SQLiteDatabase db){
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS ").append("offline_photos").append("(")
				.append("id integer primary key,")
				.append("photos").append(" BLOB,")
				.append("uid").append(" TEXT,")
				.append("type").append(" integer")
				.append(")");
		db.execSQL(sb.toString());
		
	}
	
	private void createOfflineServiceSortTable(SQLiteDatabase db){
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS ").append("offline_service_sort").append("(")
				.append("id integer primary key,")
				.append("list").append(" BLOB,")
				.append("user").append(" BLOB,")
				.append("type").append(" TEXT,")
				.append("image_base").append(" TEXT,")
				.append("uid").append(" TEXT")
				.append(")");
		db.execSQL(sb.toString());
		
	}

	private void createOfflineContactsCountryTable(SQLiteDatabase db){
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS ").append("offline_contacts_country").append("(")
				.append("id integer primary key,")
				.append("object").append(" BLOB")
				.append(")");
		db.execSQL(sb.toString());
		
	}

	private void createOfflineNewsItemTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// This table and offline_news_top have no primary key. Here id is an ordinary column,
		// duplicate ids are accepted, and rows have only the implicit rowid. Under SQLite's
		// affinity rules, the types LONG and Long contain none of INT, CHAR, CLOB, TEXT, BLOB,
		// REAL, FLOA or DOUB, so they get NUMERIC affinity.
		sb.append("create table IF NOT EXISTS ").append("offline_news_item").append("(")
				.append("id").append(" LONG,")
				.append("subClass").append(" TEXT,")
				.append("vCount").append(" TEXT,")
				.append("flag").append(" TEXT,")
				.append("channel").append(" TEXT,")
				.append("title").append(" TEXT,")
				.append("summary").append(" TEXT,")
				.append("time").append(" TEXT,")
				.append("linkPath").append(" TEXT,")
				.append("imgPath").append(" TEXT,")
				.append("rCount").append(" TEXT,")
				.append("read").append(" TEXT,")
				.append("review_count_update_time").append(" Long,")
				.append("type").append(" TEXT")
				.append(")");
		db.execSQL(sb.toString());
		
	}

	private void createOfflineNewsTopTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("create table IF NOT EXISTS ").append("offline_news_top").append("(")
				.append("id").append(" TEXT,")
				.append("flag").append(" TEXT,")
				.append("title").append(" TEXT,")
				.append("imgPath").append(" TEXT,")
				.append("linkPath").append(" TEXT,")
				.append("rCount").append(" Long,")
				.append("type").append(" TEXT,")
				.append("summary").append(" TEXT")
				.append(")");
		db.execSQL(sb.toString());
	}


	private void createOfflineNewsSinceidMaxidTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// sinceID and maxID are TEXT, so unless cast they sort as strings; for example, "9" sorts
		// after "10".
		sb.append("create table IF NOT EXISTS ").append("offline_news_sinceid_maxid").append("(")
				.append("id integer primary key,")
				.append("sinceID").append(" TEXT,")
				.append("maxID").append(" TEXT,")
				.append("type").append(" TEXT")
				.append(")");
		db.execSQL(sb.toString());
	}
	private void createOfflineUserTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		// login_date is TEXT, so how it orders depends on the string format callers write.
		sb.append("create table IF NOT EXISTS ").append("offline_user").append("(")
				.append("id integer primary key,")
				.append("username").append(" TEXT,")
				.append("login_date").append(" TEXT")
				.append(")");
		db.execSQL(sb.toString());
	}
}
