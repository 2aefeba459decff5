/*
 * Central SQLite access layer: a single lazily built instance, bound to the application object,
 * reads and writes several databases on every call. Offline caches live in the application's
 * offlineMsgDb. There, objects are stored as SerializeUtils blobs keyed by a uid, user id or
 * numeric type, and the save methods pick update or insert after querying for an existing row.
 * Location data comes from CitiesDB, hotel search history from HistoryDB and phone numbers from
 * PhoneNumDB, each reached through getInstance(app).getWritableDatabase() per call. Queries copy
 * cursor columns into entity objects and close the cursor before returning. Many methods log
 * serialization errors and return null, 0 or an empty list, while a few throw them to the caller.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.appcenter.businesinfo.MarketInfoData;
import com.pelrirex.xunjia.common.frame.data.db.CitiesDB;
import com.pelrirex.xunjia.common.frame.data.db.HistoryDB;
import com.pelrirex.xunjia.common.frame.data.db.PhoneNumDB;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.message.entities.MessageNotice;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineData;
import com.pelrirex.xunjia.common.peer.contacts.NewContacts;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResult;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;
import com.pelrirex.xunjia.distributor.workench.askprice.entities.XunjiaModelData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DBControl {
	/**
	 * Application object cast from the context. It supplies offlineMsgDb and is the Context handed
	 * to the CitiesDB, HistoryDB and PhoneNumDB getters; the cast throws ClassCastException if the
	 * application is not a MyApplication.
	 */
	private MyApplication app;
	/**
	 * Shared instance, created on the first getInstance call and kept for the life of the process.
	 */
	private static DBControl instance;

	private DBControl(Context context) {
		// Only the application context is kept, so the instance does not hold on to the Activity
		// or Service that first asked for it.
		this.app = (MyApplication) context.getApplicationContext();
	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and build two instances;
	 * the context passed on any later call is ignored.
	 */
	public static synchronized DBControl getInstance(Context context) {
		if (instance == null) {
			instance = new DBControl(context);
		}
		return instance;
	}

	// contacts
	public Contacts getOfflineContacts(String contcats_uid) throws IOException, ClassNotFoundException {
		// Reads the serialized Contacts blob stored for one uid, returning null when no row
		// matches. When several rows match, the object from the last row read wins.
		// Deserialization errors go to the caller, and the finally block still closes the cursor.
		Contacts result = null;
		String[] args = { contcats_uid };
		Cursor cursor = app.offlineMsgDb.query("contacts_offline_table", null, "contact_uid=?", args, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				do {
					result = (Contacts) SerializeUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("object")));
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public boolean hasOfflineContacts(String contcats_uid) {
		boolean result = false;
		String[] args = { contcats_uid };
		Cursor cursor = app.offlineMsgDb.query("contacts_offline_table", null, "contact_uid=?", args, null, null, null);
		// moveToFirst is true only when at least one row matched, so the result is true for any
		// match and false for none.
		if (cursor.moveToFirst()) {
			result = cursor.getCount() > 0;
		}
		cursor.close();
		return result;
	}

	// 添加通讯录个人详情离线数据
	public long insertOfflineProfileDetial(String contcats_uid, ProfileDetialData object) {
		AppLog.logDebug("DBControl", "inserOfflineProfileDetial" + contcats_uid);
		// Returns the new row id from SQLiteDatabase.insert, -1 if the insert fails, or 0 if
		// serialization threw before the insert ran. No existence check is made here;
		// saveOfflineProfileDetial chooses between this and the update.
		long result = 0;
		try {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("profile_detial_id", contcats_uid);
			contentvalues.put("profile_detial_object", SerializeUtils.serialize(object));
			result = app.offlineMsgDb.insert("profile_detial", null, contentvalues);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 添加新联系人离线数据
	public long insertOfflineNewContacts(String userID, String msgArray, NewContacts object) {
		AppLog.logDebug("DBControl", "inserOfflineNewContacts" + userID);
		// Same return rule as the profile insert: row id, -1 on insert failure, 0 when serializing
		// the NewContacts object throws. The msgArray text is stored beside the blob and is what
		// hasOfflineNewContacts matches on.
		long result = 0;
		try {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("new_contcats_user_id", userID);
			contentvalues.put("new_contcats_msg_array", msgArray);
			contentvalues.put("new_contcats_object", SerializeUtils.serialize(object));

			result = app.offlineMsgDb.insert("new_contcats", null, contentvalues);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 获取通讯录个人详情离线数据
	public ProfileDetialData getOfflineProfileDetial(String contcats_uid) {
		AppLog.logDebug("DBControl", "getOfflineProfileDetial");
		ProfileDetialData result = null;
		// Appending an empty string turns a null uid into the text "null" rather than passing null
		// as a bind argument.
		String[] args = { contcats_uid + "" };
		Cursor cursor = app.offlineMsgDb.query("profile_detial", null, "profile_detial_id=?", args, null, null, null);
		// Each matching row is deserialized in turn, so the last row's object is returned. A row
		// that fails to deserialize is logged and leaves the previous value in place.
		if (cursor.moveToFirst()) {
			do {
				try {
					result = (ProfileDetialData) SerializeUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("profile_detial_object")));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	// 获取新联系人离线数据
	public NewContacts getOfflineNewContacts(String userId) {
		AppLog.logDebug("DBControl", "getOfflineNewContacts");
		NewContacts result = null;
		String[] args = { userId };
		Cursor cursor = app.offlineMsgDb.query("new_contcats", null, "new_contcats_user_id=?", args, null, null, null);
		// Only the first matching row is read; failures are logged and give null.
		if (cursor.moveToFirst()) {
			try {
				result = (NewContacts) SerializeUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("new_contcats_object")));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return result;
	}

	// 判断新联系人离线数据是否存在
	public boolean hasOfflineNewContacts(String userId, String msgArray) {
		AppLog.logDebug("DBControl", "hasOfflineNewContacts");
		boolean result = false;
		// Both the user id and the exact msgArray text must match. A changed message list for the
		// same user therefore reports false even though a row for that user exists.
		String[] args = { userId, msgArray };
		Cursor cursor = app.offlineMsgDb.query("new_contcats", null, "new_contcats_user_id=?and new_contcats_msg_array=?", args, null, null,
				null);
		if (cursor.moveToFirst()) {
			result = cursor.getCount() > 0;
		}
		cursor.close();
		return result;
	}

	// 保存通讯录个人详情离线数据
	public long updateOfflineProfileDetial(String contcats_uid, ProfileDetialData profileDetialData) {
		AppLog.logDebug("DBControl", "updateOfflineProfileDetial" + contcats_uid);
		long result = 0;
		// Returns the number of rows changed: 0 when no row has this uid or when serialization
		// throws. The id column is rewritten with the same value it was matched on.
		String[] args = { contcats_uid };
		try {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("profile_detial_object", SerializeUtils.serialize(profileDetialData));
			contentvalues.put("profile_detial_id", contcats_uid);
			result = app.offlineMsgDb.update("profile_detial", contentvalues, "profile_detial_id=?", args);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 保存新联系人离线数据
	public long updateOfflineNewContacts(String userID, String msgArray, NewContacts newContacts) {
		AppLog.logDebug("DBControl", "updateOfflineNewContacts" + userID);
		long result = 0;
		// Rows are matched on the user id alone, so every row for that user receives the new
		// object and msgArray.
		String[] args = { userID };
		try {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("new_contcats_object", SerializeUtils.serialize(newContacts));
			contentvalues.put("new_contcats_msg_array", msgArray);
			contentvalues.put("new_contcats_user_id", userID);
			result = app.offlineMsgDb.update("new_contcats", contentvalues, "new_contcats_user_id=?", args);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 保存新联系人离线数据
	public long updateOfflineNewContactsByUserId(String userID, NewContacts newContacts) {
		AppLog.logDebug("DBControl", "updateOfflineNewContacts" + userID);
		long result = 0;
		// Works like updateOfflineNewContacts but leaves the stored msgArray untouched, so a later
		// hasOfflineNewContacts check with the old message list still matches.
		String[] args = { userID };
		try {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("new_contcats_object", SerializeUtils.serialize(newContacts));
			contentvalues.put("new_contcats_user_id", userID);
			result = app.offlineMsgDb.update("new_contcats", contentvalues, "new_contcats_user_id=?", args);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	// 保存通讯录个人详情离线数据
	public void saveOfflineProfileDetial(String contact_uid, ProfileDetialData profiledetial) {
		// Upsert for profile details: one existence query, then an update or an insert for that
		// uid.
		if (isOfflineProfileDetialExist(contact_uid)) {
			updateOfflineProfileDetial(contact_uid, profiledetial);
		} else {
			insertOfflineProfileDetial(contact_uid, profiledetial);
		}
	}

	// 判断通讯录个人详情离线数据是否存在
	public boolean isOfflineProfileDetialExist(String contcactId) {
		// Checks for any row with this id in profile_detial; the outcome is also logged.
		boolean result = false;
		String[] args = { contcactId };
		Cursor cursor = app.offlineMsgDb.query("profile_detial", null, "profile_detial_id=?", args, null, null, null);
		if (cursor.moveToFirst()) {
			result = cursor.getCount() > 0;
		}
		cursor.close();
		AppLog.logDebug("DBControl", "isOfflineProfileDetialExits +" + result);
		return result;
	}

	public MarketInfoData getOfflineMarketInfo(int type) {
		AppLog.logDebug("DBControl", "getOfflineImage");
		MarketInfoData result = null;
		// The int type becomes text for the bind argument; offline_marketinfo rows are keyed by
		// this type alone.
		String[] array = { "" + type };
		Cursor cursor = app.offlineMsgDb.query("offline_marketinfo", null, "offline_marketinfo_type=?", array, null, null, null);
		// Only the first matching row is read; deserialization errors are logged and give null.
		if (cursor.moveToFirst()) {
			try {
				result = (MarketInfoData) SerializeUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("offline_marketinfo_object")));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return result;
	}

	public XunjiaModelData getOfflineXunjiaModel(int type) {
		AppLog.logDebug("DBControl", "getOfflineImage");
		XunjiaModelData result = null;
		String[] array = { "" + type };
		// Reads the same offline_marketinfo table and type key as getOfflineMarketInfo, so one
		// type number holds one kind of object or the other. When several rows match, the last one
		// read wins.
		Cursor cursor = app.offlineMsgDb.query("offline_marketinfo", null, "offline_marketinfo_type=?", array, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				try {
					result = (XunjiaModelData) SerializeUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("offline_marketinfo_object")));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	public long saveXunjiaModel(XunjiaModelData result, String typename, int type) {
		// A non-empty typename overwrites the model's total field before storing, so the cached
		// object carries that label. The existence check deserializes the stored row: a non-null
		// result routes to the update, anything else to the insert.
		if (!TextUtils.isEmpty(typename))
			result.total = typename;
		if (getOfflineXunjiaModel(type) != null) {
			return updateOfflineMarketInfo(result, type);
		} else {
			return insertOfflineMarketInfo(result, type);
		}
	}

	public long updateOfflineMarketInfo(Object object, int type) {
		// Takes any object because market info and model objects share this table. Returns the
		// rows changed, or 0 if serialization throws; the type column is rewritten with the value
		// it was matched on.
		long result = 0;
		try {
			String[] array = { "" + type };
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("offline_marketinfo_object", SerializeUtils.serialize(object));
			contentvalues.put("offline_marketinfo_type", type);
			result = app.offlineMsgDb.update("offline_marketinfo", contentvalues, "offline_marketinfo_type=?", array);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public long saveOfflineMarketInfo(MarketInfoData object, int type) {
		// Upsert by type: if an existing row reads back as MarketInfoData it is updated, otherwise
		// a new row is inserted.
		if (getOfflineMarketInfo(type) != null) {
			return updateOfflineMarketInfo((Object) object, type);
		} else {
			return insertOfflineMarketInfo(object, type);
		}
	}

	public long insertOfflineMarketInfo(Object object, int type) {
		AppLog.logDebug("DBControl", "inserOfflineMarketInfo");
		// Returns the new row id, -1 when the insert fails, or 0 when serialization throws. There
		// is no duplicate check; saveOfflineMarketInfo and saveXunjiaModel decide whether this or
		// the update runs.
		long result = 0;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("offline_marketinfo_object", SerializeUtils.serialize(object));
			contentValues.put("offline_marketinfo_type", type);
			result = app.offlineMsgDb.insert("offline_marketinfo", null, contentValues);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public long deleteOfflineMarketInfo(int type) {
		// Deletes every row for the type and returns how many were removed, 0 when none existed.
		String[] array = { "" + type };
		return app.offlineMsgDb.delete("offline_marketinfo", "offline_marketinfo_type=?", array);
	}

	public PhotosOnlineData getOfflinePhotos(int type, String uid) {
		AppLog.logDebug("DBControl", "getOfflinePhotos");
		PhotosOnlineData result = null;
		// Photos are keyed by the pair of type and uid, and both must match.
		String[] array = { "" + type, uid };
		Cursor cursor = app.offlineMsgDb.query("offline_photos", null, "type=?and uid=?", array, null, null, null);
		if (cursor.moveToFirst()) {
			// The last matching row's object is returned, so when several inserts share a key, the
			// one read last wins.
			do {
				try {
					result = (PhotosOnlineData) SerializeUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("photos")));
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	public long insertOfflinePhotos(PhotosOnlineData object, int type, String uid) {
		AppLog.logDebug("DBControl", "inserOfflinePhotos type = " + type + " uid = " + uid);
		// Plain insert with no replace; to refresh the cache for a key, clearOfflinePhotos removes
		// the old rows first.
		long result = 0;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("photos", SerializeUtils.serialize(object));
			contentValues.put("type", type);
			contentValues.put("uid", uid);
			result = app.offlineMsgDb.insert("offline_photos", null, contentValues);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public long clearOfflinePhotos(int type, String uid) {
		AppLog.logDebug("DBControl", "clearOfflinePhotos type = " + type + " uid = " + uid);
		// Removes all rows for this type and uid and returns the count removed.
		String[] array = { "" + type, uid };
		return app.offlineMsgDb.delete("offline_photos", "type=?and uid=?", array);
	}

	public List<CityInfo> getCitiesByParent(int parent_id) {
		List<CityInfo> result = new ArrayList<CityInfo>();
		// Rank "1" is fixed, so only city-level rows whose parent column equals parent_id come
		// back. An unknown parent gives an empty list, never null.
		String[] array = { "1", "" + parent_id };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("city_table", null, "rank=? and parent=?", array, null, null, "rank");
		if (cursor.moveToFirst()) {
			do {
				CityInfo item = new CityInfo();
				item.CN = cursor.getString(cursor.getColumnIndex("CN"));
				item.parent = cursor.getInt(cursor.getColumnIndex("parent"));
				item.rank = cursor.getInt(cursor.getColumnIndex("rank"));
				item.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
				result.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	public List<CityInfo> getCities(int parent_id) {
		// Plain alias for getCitiesByParent with the same argument.
		return getCitiesByParent(parent_id);
	}

	public boolean hasSearchCache() {
		// The search cache is the serialized SearchContactsResult kept in
		// offline_contacts_country.
		return isContactsCountryDataExist();
	}

	public SearchContactsResult readSearchCache() throws IOException, ClassNotFoundException {
		// Returns null when nothing is cached; deserialization errors reach the caller.
		return getContactsCountry();
	}

	public void saveSearchCache(SearchContactsResult result) {
		// The write happens on a background thread, so a read straight after this call may still
		// see the previous cache.
		saveContactsCountry(result);
	}

	public List<CityInfo> getProvinces() {
		List<CityInfo> result = new ArrayList<CityInfo>();
		// Provinces are the rank "0" rows of province_table; each CityInfo carries CN, parent,
		// rank and zone_id.
		String[] array = { "0" };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("province_table", null, "rank=?", array, null, null, "rank");
		if (cursor.moveToFirst()) {
			do {
				CityInfo item = new CityInfo();
				item.CN = cursor.getString(cursor.getColumnIndex("CN"));
				item.parent = cursor.getInt(cursor.getColumnIndex("parent"));
				item.rank = cursor.getInt(cursor.getColumnIndex("rank"));
				item.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
				result.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	public int getProvinceZoneId(String name) {
		int result = 0;
		// Matches the name against rank-0 rows only. Returns 0 when no province has that name, and
		// the first row's zone_id when several do.
		String[] array = { name, "0" };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("province_table", null, "CN=?and rank=?", array, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0)
				result = cursor.getInt(cursor.getColumnIndex("zone_id"));
		}
		cursor.close();
		return result;
	}

	public String getCityName(String zone_id) {
		// Lookup falls back through three tables: the hotel city table, then province_table, then
		// zone_abroad. For example, a zone_id present only as a province gives an empty city name,
		// so getProvinceName supplies its CN. With no match anywhere the result is the empty
		// string.
		String result = "";
		String[] _array_ = { zone_id };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("elong_city", null, "zone_id=?", _array_, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0)
				result = cursor.getString(cursor.getColumnIndex("city_name"));
		}
		cursor.close();
		if (TextUtils.isEmpty(result))
			result = getProvinceName(zone_id);
		if (TextUtils.isEmpty(result))
			result = getAbroadZoneName(zone_id);
		return result;
	}

	public String getAbroadZoneName(String zone_id) {
		// Returns the CN of the first zone_abroad row with this zone_id, or "" when none matches.
		String result = "";
		String[] _array_ = { zone_id };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("zone_abroad", null, "zone_id=?", _array_, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0)
				result = cursor.getString(cursor.getColumnIndex("CN"));
		}
		cursor.close();
		return result;
	}

	public String getProvinceName(String zone_id) {
		// Matches zone_id across every rank of province_table and returns "" when absent, so
		// getCityName can keep falling back.
		String result = "";
		String[] _array_ = { zone_id };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("province_table", null, "zone_id=?", _array_, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0)
				result = cursor.getString(cursor.getColumnIndex("CN"));
		}
		cursor.close();
		return result;
	}

	public int getCityParentId(String city_name) {
		// Returns the parent column of the first matching row in the hotel city table, or 0 when
		// nothing matches.
		int result = 0;
		String[] _array_ = { city_name };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("elong_city", null, "zone_id=?", _array_, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0)
				result = cursor.getInt(cursor.getColumnIndex("parent"));
		}
		cursor.close();
		return result;
	}

	public CityInfo getCityByName(String name) {
		// Null when no rank-1 row has this exact name; otherwise the first match, with all four
		// fields filled.
		CityInfo result = null;
		String[] array = { name, "1" };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("city_table", null, "CN=?and rank=?", array, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				result = new CityInfo();
				result.CN = cursor.getString(cursor.getColumnIndex("CN"));
				result.parent = cursor.getInt(cursor.getColumnIndex("parent"));
				result.rank = cursor.getInt(cursor.getColumnIndex("rank"));
				result.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
			}
		}
		cursor.close();
		return result;
	}

	public CityInfo getProvinceByName(String name) {
		CityInfo result = null;
		String[] array = { name, "0" };
		// The result is created before the query, so a missing province yields an empty CityInfo
		// rather than null. parent is not set from the row here.
		result = new CityInfo();
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("province_table", null, "CN=?and rank=?", array, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				result.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
				result.CN = cursor.getString(cursor.getColumnIndex("CN"));
				result.rank = cursor.getInt(cursor.getColumnIndex("rank"));
			}
		}
		cursor.close();
		return result;
	}

	public void updateOfflineMessageSms(final MessageSms newbean, final String id_local) {
		// Array order must follow the placeholders: id, img, time and state fill the four set
		// columns, and id_local selects the row. execSQL returns nothing, so no count of changed
		// rows is available.
		final Object[] objs = new Object[] { newbean.id, newbean.img, newbean.time, newbean.state, id_local };
		String sql = "update offline_msg set offline_msg_id=?,img=?,date=?,state=?  where id_local=?";
		app.offlineMsgDb.execSQL(sql, objs);
	}

	public List<MessageNotice> getOfflineNotices(String uid) {
		List<MessageNotice> result = new ArrayList<MessageNotice>();
		// Notices for one user whose class1 is "1" or "contact", newest first by addtime;
		// getNewContactsMsgNum uses the same filter.
		String[] array = { uid, "1", "contact" };
		Cursor cursor = app.offlineMsgDb.query("offline_notice_msg", null, "user_id=?and (class1=?or class1=?)", array, null, null, "addtime desc");
		if (cursor.moveToFirst()) {
			do {
				MessageNotice newbean = new MessageNotice();
				newbean.ct = cursor.getString(cursor.getColumnIndex("content"));
				newbean.time = cursor.getString(cursor.getColumnIndex("addtime"));
				newbean.t1 = cursor.getString(cursor.getColumnIndex("class1"));
				newbean.t2 = cursor.getString(cursor.getColumnIndex("class2"));
				newbean.id = cursor.getString(cursor.getColumnIndex("offline_notice_msg_id"));
				newbean.pid = cursor.getString(cursor.getColumnIndex("pid"));
				newbean.st = cursor.getString(cursor.getColumnIndex("stat_online"));
				newbean.stat_local = cursor.getString(cursor.getColumnIndex("stat_local"));
				newbean.t = cursor.getString(cursor.getColumnIndex("title"));
				newbean.user_id = cursor.getString(cursor.getColumnIndex("user_id"));
				result.add(newbean);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	/**
	 * 获取新联系人消息总数
	 * 
	 * @return 新联系人消息总数
	 */
	public int getNewContactsMsgNum(String uid) {
		AppLog.logDebug("DBControl", "getNewContactsMsgNum " + uid);
		// Walks the same rows getOfflineNotices returns and counts those whose stat_local equals
		// MessageNotice.UNREAD; a null stat_local is not counted. Example: three matching rows,
		// two of them unread, give 2.
		int count = 0;
		String[] array = { uid, "1", "contact" };
		Cursor cursor = app.offlineMsgDb.query("offline_notice_msg", null, "user_id=?and (class1=?or class1=?)", array, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String localstate = cursor.getString(cursor.getColumnIndex("stat_local"));
				if (MessageNotice.UNREAD.equals(localstate)) {
					count++;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		return count;
	}

	// peers
	public void insertContactsCountry(SearchContactsResult a) throws IOException {
		AppLog.logDebug("DBControl", "inserContactsCountry");
		ContentValues contentvalues = new ContentValues();
		// Adds a row without checking for one. saveContactsCountry calls it only when the table is
		// empty, which keeps a single cached row.
		contentvalues.put("object", SerializeUtils.serialize(a));
		app.offlineMsgDb.insert("offline_contacts_country", null, contentvalues);
	}

	public SearchContactsResult getContactsCountry() throws IOException, ClassNotFoundException {
		SearchContactsResult result = null;
		Cursor cursor = app.offlineMsgDb.query("offline_contacts_country", null, null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				// Only the first row is read, and the result is null when the table is empty.
				// Deserialization errors propagate, and the finally block still closes the cursor.
				result = new SearchContactsResult();
				result = (SearchContactsResult) SerializeUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("object")));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public void updateContactsCountry(SearchContactsResult a) throws IOException {
		AppLog.logDebug("DBControl", "updateContactsCountry");
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("object", SerializeUtils.serialize(a));
		// With no where clause, this rewrites every row of the table.
		app.offlineMsgDb.update("offline_contacts_country", contentvalues, null, null);
	}

	public boolean isContactsCountryDataExist() {
		boolean result = false;
		// Any row at all counts as existing; no key column is checked.
		Cursor cursor = app.offlineMsgDb.query("offline_contacts_country", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0)
				result = true;
		}
		cursor.close();
		AppLog.logDebug("DBControl", "isContactsCountryDataExist  = " + result);
		return result;
	}

	public void saveContactsCountry(final SearchContactsResult a) {

		// The existence check and the write run together on a new thread for each call, so the
		// caller never waits on the database. An IOException from serialization is logged there
		// and not reported back.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isContactsCountryDataExist()) {
						insertContactsCountry(a);
					} else {
						updateContactsCountry(a);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void insertPhoneNum(PhoneNumInfo _data_) {
		// A null argument is ignored. Otherwise a row is added with no duplicate check, and
		// clearPhoneNums is the way to reset the list.
		if (_data_ != null) {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("name", _data_.name);
			contentvalues.put("phone", _data_.phone);
			contentvalues.put("relation", _data_.relation);
			contentvalues.put("uid", _data_.uid);
			contentvalues.put("status", _data_.status);
			PhoneNumDB.getInstance(app).getWritableDatabase().insert("phone_num_table", null, contentvalues);
		}
	}

	public List<PhoneNumInfo> getPhoneNums() {
		List<PhoneNumInfo> result = new ArrayList<PhoneNumInfo>();
		// Returns every row in table order, or an empty list when the table is empty.
		Cursor cursor = PhoneNumDB.getInstance(app).getWritableDatabase().query("phone_num_table", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				PhoneNumInfo item = new PhoneNumInfo();
				item.name = cursor.getString(cursor.getColumnIndex("name"));
				item.phone = cursor.getString(cursor.getColumnIndex("phone"));
				item.relation = cursor.getString(cursor.getColumnIndex("relation"));
				item.uid = cursor.getString(cursor.getColumnIndex("uid"));
				item.status = cursor.getString(cursor.getColumnIndex("status"));
				result.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	public void clearPhoneNums() {
		PhoneNumDB.getInstance(app).getWritableDatabase().delete("phone_num_table", null, null);
	}

	// hotel
	public HotelCityInfo getHotelCityByName(String name, CityTableType type) {
		HotelCityInfo result = null;
		String[] array = { name };
		Cursor cursor = null;
		// type chooses the database: the full hotel city table in CitiesDB, or the search-history
		// table in HistoryDB. en is upper-cased on the way out.
		switch (type) {
			case ALL_CITIES_TABLE:
				cursor = CitiesDB.getInstance(app).getWritableDatabase().query("elong_city", null, "city_name=?", array, null, null, null);
				break;
			case HISTORY_TABLE:
				cursor = HistoryDB.getInstance(app).getWritableDatabase().query("history_search_hotel_city_table", null, "city_name=?", array, null, null, null);
				break;
			default:
				break;
		}
		if (cursor.moveToFirst()) {
			if (cursor.getCount() > 0) {
				result = new HotelCityInfo();
				result.name = cursor.getString(cursor.getColumnIndex("city_name"));
				result.en = cursor.getString(cursor.getColumnIndex("en")).toUpperCase();
				result.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
			}
		}
		cursor.close();
		return result;
	}

	public HotelCityInfo getAirCityByName(String name) {
		HotelCityInfo result = null;

		try {
			// An empty or null name skips the query and returns null; any exception during the
			// lookup is caught and logged.
			if (!TextUtils.isEmpty(name)) {
				String[] array = { name };
				Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("city_airlines", null, "name=?", array, null, null, null);
				if (cursor != null) {
					// Stops at the first row whose column at index 1 equals the name exactly; en
					// is filled from the szm column.
					while (cursor.moveToNext()) {
						if (cursor.getString(1).equals(name)) {
							result = new HotelCityInfo();
							result.code = cursor.getString(cursor.getColumnIndex("code"));
							result.name = cursor.getString(cursor.getColumnIndex("name"));
							result.ename = cursor.getString(cursor.getColumnIndex("ename"));
							result.en = cursor.getString(cursor.getColumnIndex("szm"));
							break;
						}
					}
					cursor.close();
				}
			} else
				AppLog.logDebug("DBControl", "the name is empty.");
		} catch (Exception e) {
			AppLog.logDebug("DBControl", "getAirCityByName->" + e);

		}
		return result;
	}

	public List<HotelCityInfo> getAllAbroadCities(boolean showTitle) {
		List<HotelCityInfo> result = new ArrayList<HotelCityInfo>();
		// Abroad zones are looked up by id 1 through 6 in turn, and their lists are joined in that
		// order.
		for (int i = 1; i <= 6; i++) {
			List<HotelCityInfo> zone = getAbroadCitiesByZone(i, showTitle);
			result.addAll(zone);
		}
		return result;
	}

	public List<HotelCityInfo> getAbroadCitiesByZone(int zone, boolean showTitle) {
		List<HotelCityInfo> result = new ArrayList<HotelCityInfo>();
		int zone_id = 0;
		String title = "";
		// The top-level zone is the rank-0 row with this id: its zone_id becomes the parent key
		// for the next level and its CN the header text. With no such row, zone_id stays 0 and the
		// title stays "".
		String[] id = { String.valueOf(zone), "0" };
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("zone_abroad", null, "id= ? and rank= ?", id, null, null, null);
		if (cursor.moveToFirst()) {
			zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
			title = cursor.getString(cursor.getColumnIndex("CN"));
		}
		cursor.close();
		// When showTitle is set, a header item with type 2 and only a name goes first in the list.
		if (showTitle) {
			HotelCityInfo infoTitle = new HotelCityInfo();
			infoTitle.name = title;
			infoTitle.type = 2;
			result.add(infoTitle);
		}
		String[] abroadid = { String.valueOf(zone_id), "1" };
		// Each rank-1 row under the zone expands into its rank-2 children. Example: a zone row
		// with zone_id 100 leads to a rank-1 row with zone_id 110, which leads to the rank-2 rows
		// whose parent is 110.
		Cursor subcursor = CitiesDB.getInstance(app).getWritableDatabase().query("zone_abroad", null, "parent  = ? and rank =?", abroadid, null, null, null);
		if (subcursor.moveToFirst()) {
			do {
				List<HotelCityInfo> subList = getAbroadSubCities(subcursor.getInt(subcursor.getColumnIndex("zone_id")), subcursor.getString(subcursor
						.getColumnIndex("CN")));
				result.addAll(subList);
			} while (subcursor.moveToNext());
		}
		subcursor.close();
		return result;
	}

	public List<HotelCityInfo> getAbroadSubCities(int zone_id, String title) {
		List<HotelCityInfo> result = new ArrayList<HotelCityInfo>();
		// Names join the parent title and the child CN with a middle dot, so title A and child B
		// give "A·B". A parent with no rank-2 children adds nothing.
		String[] rankid = { String.valueOf(zone_id), "2" };
		Cursor subcursor = CitiesDB.getInstance(app).getWritableDatabase().query("zone_abroad", null, " parent = ? and rank =?", rankid, null, null, null);
		if (subcursor.moveToFirst()) {
			do {
				HotelCityInfo item = new HotelCityInfo();
				item.name = title + "·" + subcursor.getString(subcursor.getColumnIndex("CN"));
				item.zone_id = subcursor.getInt(subcursor.getColumnIndex("zone_id"));
				result.add(item);
			} while (subcursor.moveToNext());
		}
		subcursor.close();
		return result;
	}

	public List<HotelCityInfo> getElongCities() {
		List<HotelCityInfo> result = new ArrayList<HotelCityInfo>();
		// All rows are sorted by the stored en text before en is upper-cased, so the list order
		// follows the stored values.
		Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("elong_city", null, null, null, null, null, "en");
		if (cursor.moveToFirst()) {
			do {
				HotelCityInfo item = new HotelCityInfo();
				item.name = cursor.getString(cursor.getColumnIndex("city_name"));
				item.en = cursor.getString(cursor.getColumnIndex("en")).toUpperCase();
				item.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
				item.parent = cursor.getInt(cursor.getColumnIndex("parent"));
				result.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		AppLog.logDebug("DBControl", "city_size = " + result.size());
		return result;
	}

	public List<HotelCityInfo> getAirCities() {
		List<HotelCityInfo> result = new ArrayList<HotelCityInfo>();
		try {
			// Rows come back ordered by szm, which is also copied into en. Any exception is logged
			// and leaves the list holding whatever was read so far.
			Cursor cursor = CitiesDB.getInstance(app).getWritableDatabase().query("city_airlines", null, null, null, null, null, "szm");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					HotelCityInfo item = new HotelCityInfo();
					item.code = cursor.getString(cursor.getColumnIndex("code"));
					item.name = cursor.getString(cursor.getColumnIndex("name"));
					item.ename = cursor.getString(cursor.getColumnIndex("ename"));
					item.en = cursor.getString(cursor.getColumnIndex("szm"));
					result.add(item);
				}
				cursor.close();
			} else
				AppLog.logDebug("DBControl", "the current cursor is empty.");
		} catch (Exception e) {
			AppLog.logDebug("DBControl", "getAirCityByName->" + e);
		}

		return result;
	}

	public boolean isHistoryCity(String name) {
		// True when the history table already holds a row with this exact city name.
		return getHotelCityByName(name, CityTableType.HISTORY_TABLE) != null;
	}

	public long insertHistoryCity(HotelCityInfo info) {
		// Stores en, name and zone_id with no duplicate check; isHistoryCity tests for an existing
		// name. Returns the row id, or -1 on failure.
		long result = 0;
		ContentValues contentvalues = new ContentValues();
		contentvalues.put("en", info.en);
		contentvalues.put("city_name", info.name);
		contentvalues.put("zone_id", info.zone_id);
		result = HistoryDB.getInstance(app).getWritableDatabase().insert("history_search_hotel_city_table", null, contentvalues);
		return result;
	}

	public int clearHistoryCities() {
		// Removes all history rows and returns how many were deleted.
		return HistoryDB.getInstance(app).getWritableDatabase().delete("history_search_hotel_city_table", null, null);
	}

	// all
	public int clearData(Context context) {
		// Resets the stored push time to "0" for the current user before wiping the caches; with
		// no user logged in, only a debug line is written.
		if (AppConfig.currentUser != null) {
			AppPrefs.setPushLatestMsgTime(context, "0", AppConfig.currentUser.uid);
		} else
			AppLog.logDebug("DBControl", "----> Custom.USERINFO == null");
		// Returns the total rows removed across eight offlineMsgDb tables: for example, 3 contact
		// rows and 5 notices give 8 if the rest are empty. offline_user, offline_photos and
		// offline_contacts_country, along with the CitiesDB, HistoryDB and PhoneNumDB data, are
		// left as they are.
		int result = 0;
		result += app.offlineMsgDb.delete("contacts_offline_table", null, null);
		result += app.offlineMsgDb.delete("offline_marketinfo", null, null);
		result += app.offlineMsgDb.delete("offline_msg", null, null);
		result += app.offlineMsgDb.delete("offline_notice_msg", null, null);
		result += app.offlineMsgDb.delete("new_contcats", null, null);
		result += app.offlineMsgDb.delete("offline_service_sort", null, null);
		result += app.offlineMsgDb.delete("offline_news_item", null, null);
		result += app.offlineMsgDb.delete("profile_detial", null, null);
		AppLog.logDebug("DBControl", "----> clearData: " + result);
		return result;
	}

	public List<HotelCityInfo> getHistoryCities() {
		List<HotelCityInfo> result = new ArrayList<HotelCityInfo>();
		// Newest first by id descending. Only name and zone_id are read, so en stays unset.
		Cursor cursor = HistoryDB.getInstance(app).getWritableDatabase().query("history_search_hotel_city_table", null, null, null, null, null, "id desc");
		if (cursor.moveToFirst()) {
			do {
				HotelCityInfo info = new HotelCityInfo();
				info.name = cursor.getString(cursor.getColumnIndex("city_name"));
				info.zone_id = cursor.getInt(cursor.getColumnIndex("zone_id"));
				result.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();

		AppLog.logDebug("DBControl", " infos size = " + result.size());
		return result;
	}

	/**
	 * 记录登录过的用户及登录时间
	 */
	public void insertOfflineUser(String uid) {
		// An empty or null uid is ignored. login_date is the current time in epoch milliseconds,
		// and nothing checks for an existing row; hasOfflineUser and updateOfflineUserLoginDate
		// cover that case.
		if (!TextUtils.isEmpty(uid)) {
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("username", uid);
			contentvalues.put("login_date", System.currentTimeMillis());
			app.offlineMsgDb.insert("offline_user", null, contentvalues);
		}
	}

	public void updateOfflineUserLoginDate(String uid) {

		// Refreshes login_date on every row for this username; nothing changes when the uid is
		// empty or has no row.
		if (!TextUtils.isEmpty(uid)) {
			String[] _array_ = { uid };
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("login_date", System.currentTimeMillis());
			app.offlineMsgDb.update("offline_user", contentvalues, "username=?", _array_);
		}
	}

	/**
	 * 登录过的用户列表
	 */
	public List<String> getOfflineUsers() {
		// Usernames in descending login_date order, so the latest login comes first; a user
		// inserted twice appears twice.
		List<String> result = new ArrayList<String>();
		Cursor cursor = app.offlineMsgDb.query("offline_user", null, null, null, null, null, "login_date desc");
		if (cursor.moveToFirst()) {
			do {
				result.add(cursor.getString(cursor.getColumnIndex("username")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return result;
	}

	public boolean hasOfflineUser(String uid) {
		boolean result = false;
		// True when at least one offline_user row has this username.
		String[] array = { uid };
		Cursor cursor = app.offlineMsgDb.query("offline_user", null, "username=?", array, null, null, null);
		if (cursor.moveToFirst()) {
			result = cursor.getCount() > 0;
		}
		cursor.close();
		return result;
	}

	/**
	 * Selects which database and table getHotelCityByName searches.
	 */
	public enum CityTableType {
		ALL_CITIES_TABLE, HISTORY_TABLE
	}

}
