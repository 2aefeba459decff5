/*
 * Opens history.db at version 2, where onCreate builds two search-history tables, one for hotel
 * cities and one for ticket cities. getInstance returns one lazily built helper and keeps the
 * first context passed.
 */
package com.pelrirex.xunjia.common.frame.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelrirex.xunjia.common.frame.utils.CommUtil;

/**
 * sqlite
 */

public class HistoryDB extends SQLiteOpenHelper {

	private static HistoryDB instance = null;

	public HistoryDB(Context context) {
		super(context, "history.db", null, 2);
	}

	public static HistoryDB getInstance(Context ctx) {
		if (instance == null) {
			instance = new HistoryDB(ctx);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        createSearchHotelCityTable(db);
        createSearchTicketCityTable(db);
		CommUtil.logDebug("HistoryDB", "Create db success");

	}

    private void createSearchTicketCityTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        sb.append("create table IF NOT EXISTS ").append("history_search_ticket_city_table")
                .append("(")
                .append("id integer primary key,").append("CN").append(" TEXT,")
                .append("zone_id").append(" integer,")
                .append("parent").append(" integer,")
                .append("rank").append(" integer")
                .append(")");
        db.execSQL(sb.toString());
    }

    private void createSearchHotelCityTable(SQLiteDatabase db) {
        StringBuffer sb = new StringBuffer();
        // Hotel rows keep city_name and en as TEXT beside an integer zone_id, while the ticket
        // table stores CN, parent and rank.
        sb.append("create table IF NOT EXISTS ").append("history_search_hotel_city_table")
                .append("(")
                .append("id integer primary key,").append("city_name").append(" TEXT,")
                .append("zone_id").append(" integer,")
                .append("en").append(" TEXT")
                .append(")");
        db.execSQL(sb.toString());

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the hotel table is dropped, and onCreate then recreates it empty. The ticket table
        // and its rows survive because its create statement uses IF NOT EXISTS, so ticket history
        // carries across upgrades.
        db.execSQL("DROP TABLE IF EXISTS history_search_hotel_city_table");

		onCreate(db);

	}
}
