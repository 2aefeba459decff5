/*
 * Caches news for offline reading in three tables of the application's offlineMsgDb: since/max
 * paging bounds per type, a top list per type, and news items per type. Callers store server
 * results through the insert and update methods. They read them back with getNewNewsSinceIdMaxId,
 * getNewsTopList, countNewsItems and getNewsItems, which filter by type and by optional since/max
 * id bounds. Every field is stored and read back as a string except review_count_update_time,
 * which is a long. The store is a lazily created singleton bound to the application context.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewSection;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewTopDataItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OfflineNewsStore {
	
	private static OfflineNewsStore instance = null;
	
	/**
	 * Application object whose offlineMsgDb backs all database calls in this class.
	 */
	private MyApplication app;
	
	/**
	 * Casts the application context, so the application must be a MyApplication or this throws
	 * ClassCastException.
	 */
	public OfflineNewsStore(Context context) {
		app = (MyApplication)context.getApplicationContext();
	}
	
	/**
	 * The first caller's context creates the instance; later calls return it whatever context they
	 * pass.
	 */
	public static OfflineNewsStore getInstance(Context context) {
		if(instance == null) {
			instance = new OfflineNewsStore(context);
		}
		return instance;
	}
	
	/**
	 * Adds a new bounds row. To change an existing row with the same sinceID and type, use
	 * updateNewsSinceIdMaxId.
	 */
	public void insertNewsSinceIdMaxId(String since_id, String max_id, String type) {
		CommUtil.logDebug("OfflineDBControl", "inserNewsSinceIDMaxID sinceID = " + since_id + " maxID = " + max_id + " type = " + type);
		ContentValues values = new ContentValues();
		values.put("sinceID", since_id);
		values.put("maxID", max_id);
		values.put("type", type);
		app.offlineMsgDb.insert("offline_news_sinceid_maxid", null, values);
	}
	
	/**
	 * Matches on both sinceID and type and returns how many rows were deleted.
	 */
	public int deleteNewsSinceIdMaxId(String since_id, String type) {
		CommUtil.logDebug("OfflineDBControl", "deleteNewsSinceIDMaxID = " + since_id);
		String whereString = "sinceID=? and type=?";
		String[] args = new String[] {since_id, type};
		return app.offlineMsgDb.delete("offline_news_sinceid_maxid", whereString, args);
	}
	
	/**
	 * Only maxID really changes: sinceID and type are the match keys and are written back with the
	 * same values.
	 */
	public void updateNewsSinceIdMaxId(String since_id, String max_id, String type) {
		CommUtil.logDebug("OfflineDBControl", "updateNewsSinceIDMaxID sinceID = " + since_id + " maxID = " + max_id + " type = " + type);
		String whereString = "type=? and sinceID=?";
		String[] args = new String[] {type, since_id};
		ContentValues values = new ContentValues();
		values.put("sinceID", since_id);
		values.put("maxID", max_id);
		values.put("type", type);
		app.offlineMsgDb.update("offline_news_sinceid_maxid", values, whereString, args);
	}
	
	public TravelNewSection getNewNewsSinceIdMaxId(String type) {
		CommUtil.logDebug("OfflineDBControl", "getNewNewsSinceIDMaxID = " + type);
		String whereString = "type=?";
		String[] args = new String[] {type};
		// Sorted by maxID descending, so the first row holds the largest maxID for this type.
		Cursor cursor = app.offlineMsgDb.query("offline_news_sinceid_maxid", null, whereString, args, null, null, "maxID DESC", null);
		TravelNewSection newSection = null;
		// When the type has no row, newSection stays null and the caller receives null.
		if(cursor.moveToFirst()) {
			newSection = new TravelNewSection();
			newSection.sinceID = cursor.getString(cursor.getColumnIndex("sinceID"));
			newSection.maxID = cursor.getString(cursor.getColumnIndex("maxID"));
		}
		cursor.close();
		return newSection;
	}
	
	/**
	 * Replaces the type's top list: old rows are deleted before inserting, so a null list keeps
	 * them and an empty list clears them. If one item's insert throws IOException, that item is
	 * skipped and the rest are still inserted.
	 */
	public void insertNewsTopList(List<TravelNewTopDataItem> topList, String type) {
		if (topList != null) {
			deleteNewsTop(type);
	        for (int i = 0; i < topList.size(); i++) {
	        	try {
					insertNewsTopItem(topList.get(i), type);
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
        }
	}
	
	/**
	 * Stores the item's fields plus the type tag that deleteNewsTop and getNewsTopList use to
	 * select rows.
	 */
	public void insertNewsTopItem(TravelNewTopDataItem secondTopData, String type) throws IOException{		
		CommUtil.logDebug("OfflineDBControl", "inserNewsListItem");
		ContentValues values = new ContentValues();
		values.put("id", secondTopData.id);
		values.put("flag", secondTopData.flag);
		values.put("title", secondTopData.title);	
		values.put("imgPath", secondTopData.imgPath);
		values.put("linkPath", secondTopData.linkPath);
		values.put("summary", secondTopData.summary);
		values.put("rCount", secondTopData.rCount);
		values.put("type", type);
		app.offlineMsgDb.insert("offline_news_top", null, values);
		
	}
	
	public void deleteNewsTop(String type) {
		String whereString = "type=?";
		String[] args = new String[] { type};
		app.offlineMsgDb.delete("offline_news_top", whereString, args);
	}
	
	public List<TravelNewTopDataItem> getNewsTopList(String type){
		String wString = "type=?";
		String[] whereArgs = new String[] { type};
		// Newest first by id. The type column is not copied back into the items.
		Cursor cursor = app.offlineMsgDb.query("offline_news_top", null, wString, whereArgs, null, null, "id DESC", null);
        List<TravelNewTopDataItem> rl = new ArrayList<TravelNewTopDataItem>();
        // Because of the break, the while runs at most once: it reads every row when there is one,
        // and otherwise leaves the list empty, never null.
        while (cursor.moveToFirst()) {
            do {
            	TravelNewTopDataItem info = new TravelNewTopDataItem();
                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.flag = cursor.getString(cursor.getColumnIndex("flag"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                info.imgPath = cursor.getString(cursor.getColumnIndex("imgPath"));
                info.linkPath = cursor.getString(cursor.getColumnIndex("linkPath"));
                info.rCount = cursor.getString(cursor.getColumnIndex("rCount"));
                info.summary = cursor.getString(cursor.getColumnIndex("summary"));
                rl.add(info);
            } while (cursor.moveToNext());
            break;
        }
        cursor.close();
        return rl;
	}

	/**
	 * Appends each item with the same type and read value. Unlike insertNewsTopList, it deletes
	 * nothing first.
	 */
	public void insertNewsList(List<TravelNewDataItem> newsList, String type, String read) {
		CommUtil.logDebug("OfflineDBControl", "inserNewsList = " + type);
		if (newsList != null) {
	        for (int i = 0; i < newsList.size(); i++) {
				insertNewsItem(newsList.get(i), type, read);
	        }
        }
	}
	
	public void insertNewsItem(TravelNewDataItem newsItem, String type, String read) {
		CommUtil.logDebug("OfflineDBControl", "inserNewsListItem");
		ContentValues values = new ContentValues();
		values.put("id", newsItem.id);
		values.put("subClass", newsItem.subClass);
		values.put("vCount", newsItem.vCount);
		values.put("flag", newsItem.flag);
		values.put("channel", newsItem.channel);
		values.put("title", newsItem.title);
		values.put("summary", newsItem.summary);
		values.put("time", newsItem.time);
		values.put("linkPath", newsItem.linkPath);
		values.put("imgPath", newsItem.imgPath);
		values.put("rCount", newsItem.rCount);
		values.put("read", read);
		values.put("type", type);
		// Stamps the insert time in milliseconds; updateNewsItem later overwrites it with the
		// item's rc_update_time.
		values.put("review_count_update_time", System.currentTimeMillis());
		app.offlineMsgDb.insert("offline_news_item", null, values);
	}

	/**
	 * Matches on id alone, so a row with that id is updated under any type. The read column keeps
	 * its stored value.
	 */
	public void updateNewsItem(TravelNewDataItem newsItem) {
		CommUtil.logDebug("OfflineDBControl", "updateNewsListItem");
		String whereString = "id=?";
		String[] args = new String[] {newsItem.id};
		ContentValues values = new ContentValues();
		values.put("flag", newsItem.flag);
		values.put("channel", newsItem.channel);
		values.put("subClass", newsItem.subClass);
		values.put("vCount", newsItem.vCount);
		values.put("title", newsItem.title);
		values.put("summary", newsItem.summary);
		values.put("time", newsItem.time);
		values.put("linkPath", newsItem.linkPath);
		values.put("imgPath", newsItem.imgPath);
		values.put("rCount", newsItem.rCount);
		values.put("review_count_update_time", newsItem.rc_update_time);
		app.offlineMsgDb.update("offline_news_item", values, whereString, args);
	}
	
	/**
	 * Does what updateNewsItem does but also writes read, and it leaves review_count_update_time
	 * unchanged.
	 */
	public void updateNewsItemRead(TravelNewDataItem newsItem, String read) {
		CommUtil.logDebug("OfflineDBControl", "updateNewsListItem");
		String whereString = "id=?";
		String[] args = new String[] {newsItem.id};
		ContentValues values = new ContentValues();
		values.put("flag", newsItem.flag);
		values.put("channel", newsItem.channel);
		values.put("title", newsItem.title);
		values.put("subClass", newsItem.subClass);
		values.put("vCount", newsItem.vCount);
		values.put("summary", newsItem.summary);
		values.put("time", newsItem.time);
		values.put("linkPath", newsItem.linkPath);
		values.put("imgPath", newsItem.imgPath);
		values.put("rCount", newsItem.rCount);
		values.put("read", read);
		app.offlineMsgDb.update("offline_news_item", values, whereString, args);
	}
	
	/**
	 * Matches on id alone; type is not part of the filter.
	 */
	public void updateNewsTopItem(TravelNewTopDataItem topItem) {
		CommUtil.logDebug("OfflineDBControl", "updateNewsListTopItem");
		String whereString = "id=?";
		String[] args = new String[] {topItem.id};
		ContentValues values = new ContentValues();
		values.put("flag", topItem.flag);
		values.put("title", topItem.title);
		values.put("summary", topItem.summary);
		values.put("linkPath", topItem.linkPath);
		values.put("imgPath", topItem.imgPath);
		values.put("rCount", topItem.rCount);
		app.offlineMsgDb.update("offline_news_top", values, whereString, args);
	}
	
	/**
	 * Uses the same filter as getNewsItems but without paging. If since_id and max_id are both
	 * empty, it counts every row of the type. since_id is an inclusive lower bound and max_id an
	 * exclusive upper bound: since "100" and max "200" select id = 100 or id > 100, and id < 200.
	 */
	public int countNewsItems(String type, String since_id, String max_id) {
		CommUtil.logDebug("OfflineDBControl", "getNewListItem");
		String whereString;
		String[] args;
		if(TextUtils.isEmpty(since_id) && TextUtils.isEmpty(max_id)) {
			whereString = "type=?";
			args = new String[] {type};
		} else if(TextUtils.isEmpty(max_id)){
			// "id=? or id>?" makes the bound inclusive, which is why since_id is passed twice.
			whereString = "type=? and (id=? or id>?)";
			args = new String[] {type, since_id, since_id};
		} else if(TextUtils.isEmpty(since_id)) {
			whereString = "type=? and id<?";
			args = new String[] {type, max_id};
		} else {
			whereString = "type=? and (id=? or id>?) and id<?";
			args = new String[] {type, since_id, since_id, max_id};
		}
		Cursor cursor = app.offlineMsgDb.query("offline_news_item", null, whereString, args, null, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		return size;
	}
	
	/**
	 * @param type
	 * @param count - limit
	 * @param offset - limit
	 * @param since_id
	 * @param max_id
	 * @return
	 */
	public List<TravelNewDataItem> getNewsItems(String type, int count, int offset, String since_id, String max_id) {
		CommUtil.logDebug("OfflineDBControl", "getNewListItem");
		String whereString;
		String[] args;
		if(TextUtils.isEmpty(since_id) && TextUtils.isEmpty(max_id)) {
			whereString = "type=?";
			args = new String[] {type};
		} else if(TextUtils.isEmpty(max_id)) {
			whereString = "type=? and (id=? or id>?)";
			args = new String[] {type, since_id, since_id};
		} else if(TextUtils.isEmpty(since_id)) {
			whereString = "type=? and id<?";
			args = new String[] {type, max_id};
		} else {
			whereString = "type=? and (id=? or id>?) and id<?";
			args = new String[] {type, since_id, since_id, max_id};
		}
		// Uses SQLite's "offset,count" LIMIT form: offset 20 and count 10 give "20,10", which
		// skips 20 rows of the id-descending result and returns up to the next 10.
		String limit = offset + "," + count;
		Cursor cursor = app.offlineMsgDb.query("offline_news_item", null, whereString, args, null, null, "id DESC", limit);
        List<TravelNewDataItem> rl = new ArrayList<TravelNewDataItem>();
        // Because of the break, this runs at most once; an empty result returns an empty list.
        while (cursor.moveToFirst()) {
            do {
            	TravelNewDataItem info = new TravelNewDataItem();
                info.id = cursor.getString(cursor.getColumnIndex("id"));
                info.subClass = cursor.getString(cursor.getColumnIndex("subClass"));
                info.vCount = cursor.getString(cursor.getColumnIndex("vCount"));
                info.flag = cursor.getString(cursor.getColumnIndex("flag"));
                info.channel = cursor.getString(cursor.getColumnIndex("channel"));
                info.title = cursor.getString(cursor.getColumnIndex("title"));
                info.summary = cursor.getString(cursor.getColumnIndex("summary"));
                info.time = cursor.getString(cursor.getColumnIndex("time"));
                info.linkPath = cursor.getString(cursor.getColumnIndex("linkPath"));
                info.imgPath = cursor.getString(cursor.getColumnIndex("imgPath"));
                info.rCount = cursor.getString(cursor.getColumnIndex("rCount"));
                info.read = cursor.getString(cursor.getColumnIndex("read"));
                // The only column read as a long rather than a string.
                info.rc_update_time = cursor.getLong(cursor.getColumnIndex("review_count_update_time"));
                rl.add(info);
            } while (cursor.moveToNext());
            break;
        }
        cursor.close();
        return rl;
	}
	
}
