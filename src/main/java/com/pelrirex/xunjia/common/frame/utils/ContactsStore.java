/*
 * A single shared entry point to the app's local SQLite data, which screens reach through
 * getInstance or get. Most methods forward to one DBControl, often with several names for the same
 * call. The stored contacts, airlines, accounts, notices and chat messages are read and written
 * here directly, through the writable databases of OfflineMsgDbHelper, AccountDbHelper and
 * CitiesDB. Chat messages follow a fixed order: saveSms stores each new message as locally unread,
 * saveSync copies the server's read marks onto the local flag, and countUnread counts what is
 * still unread.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.frame.data.db.AccountDbHelper;
import com.pelrirex.xunjia.common.frame.data.db.CitiesDB;
import com.pelrirex.xunjia.common.frame.data.db.OfflineMsgDbHelper;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store (the offline, city, phone, history and account databases) under the
 * names the screens call; most calls are DBControl's, the rest (contacts, accounts, messages)
 * are written here.
 */
public class ContactsStore {

    /** Which city table a name is looked up in. */
    public static final class CityTable {
        /**
         * These are the same enum values as DBControl's, so CityTable.ALL_CITIES_TABLE or
         * CityTable.HISTORY_TABLE can be passed straight to getCityByName, findCity or
         * findCityByName.
         */
        public static final DBControl.CityTableType ALL_CITIES_TABLE = DBControl.CityTableType.ALL_CITIES_TABLE;
        public static final DBControl.CityTableType HISTORY_TABLE = DBControl.CityTableType.HISTORY_TABLE;
    }

    /**
     * Created by the first getInstance call and never cleared, so every later caller shares this
     * object and its DBControl.
     */
    private static ContactsStore instance;
    private final Context context;
    private final DBControl db;

    private ContactsStore(Context context) {
        // The application context is kept rather than the caller's, so the long-lived instance
        // does not hold a screen's context; the given context is used only when there is no
        // application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.db = DBControl.getInstance(this.context);
    }

    /**
     * Synchronized so that two threads making the first call cannot build two instances. The
     * context passed on any later call is ignored.
     */
    public static synchronized ContactsStore getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsStore(context);
        }
        return instance;
    }

    public static ContactsStore get(Context context) {
        return getInstance(context);
    }

    /**
     * Fetched from the helper on every call and never closed here, so each method works on the
     * helper's current database.
     */
    private SQLiteDatabase offlineDb() {
        return OfflineMsgDbHelper.getInstance(context).getWritableDatabase();
    }

    private SQLiteDatabase accountDb() {
        return AccountDbHelper.getInstance(context).getWritableDatabase();
    }

    // ------------------------------------------------------------------ contacts of a user

    public boolean hasContacts(String uid) {
        return db.hasOfflineContacts(uid);
    }

    public Contacts loadContacts(String uid) throws IOException, ClassNotFoundException {
        return db.getOfflineContacts(uid);
    }

    /**
     * Same lookup as loadContacts.
     */
    public Contacts readContacts(String uid) throws IOException, ClassNotFoundException {
        return db.getOfflineContacts(uid);
    }

    /**
     * The Contacts object is stored as serialized bytes in the "object" column, keyed by
     * contact_uid. No check is made for an existing row of the uid; updateContacts is the call
     * that rewrites one.
     */
    public void insertContacts(Contacts contacts, String uid) throws IOException {
        ContentValues values = new ContentValues();
        values.put("object", SerializeUtils.serialize(contacts));
        values.put("contact_uid", uid);
        offlineDb().insert("contacts_offline_table", null, values);
    }

    /**
     * Only rewrites the serialized object of rows whose contact_uid matches. When no row exists
     * for the uid, nothing is stored.
     */
    public void updateContacts(Contacts contacts, String uid) throws IOException {
        ContentValues values = new ContentValues();
        values.put("object", SerializeUtils.serialize(contacts));
        offlineDb().update("contacts_offline_table", values, "contact_uid=?", new String[]{uid});
    }

    // ------------------------------------------------------------------ new contacts (requests)

    public void insertContacts(String uid, String msgArray, NewContacts newContacts) {
        db.insertOfflineNewContacts(uid, msgArray, newContacts);
    }

    public void updateContacts(String uid, String msgArray, NewContacts newContacts) {
        db.updateOfflineNewContacts(uid, msgArray, newContacts);
    }

    /** Whether the stored new-contacts list is the one for these message ids. */
    public boolean isCacheValid(String uid, String msgArray) {
        return db.hasOfflineNewContacts(uid, msgArray);
    }

    /** The stored new-contacts list of the user, or null. */
    public NewContacts getCachedContacts(String uid) {
        return db.getOfflineNewContacts(uid);
    }

    public int getNewCount(String uid) {
        return db.getNewContactsMsgNum(uid);
    }

    // ------------------------------------------------------------------ profiles

    public boolean hasProfile(String uid) {
        return db.isOfflineProfileDetialExist(uid);
    }

    public ProfileDetialData getProfile(String uid) {
        return db.getOfflineProfileDetial(uid);
    }

    public void insertProfile(String uid, ProfileDetialData data) {
        db.insertOfflineProfileDetial(uid, data);
    }

    public void updateProfile(String uid, ProfileDetialData data) {
        db.updateOfflineProfileDetial(uid, data);
    }

    public void saveProfile(String uid, ProfileDetialData data) {
        db.saveOfflineProfileDetial(uid, data);
    }

    public void saveProfileDetial(String uid, ProfileDetialData data) {
        db.saveOfflineProfileDetial(uid, data);
    }

    // ------------------------------------------------------------------ photos

    public PhotosOnlineData getPhotos(int type, String uid) {
        return db.getOfflinePhotos(type, uid);
    }

    public PhotosOnlineData loadPhotos(int type, String uid) {
        return db.getOfflinePhotos(type, uid);
    }

    /** Replaces the stored photos of the user. */
    public void savePhotos(PhotosOnlineData photos, int type, String uid) {
        // Clearing first means photos from an earlier save of the same type and user are not left
        // beside the new ones.
        db.clearOfflinePhotos(type, uid);
        db.insertOfflinePhotos(photos, type, uid);
    }

    public void deletePhotos(int type, String uid) {
        db.clearOfflinePhotos(type, uid);
    }

    // ------------------------------------------------------------------ cities

    public List<CityInfo> getProvinces() {
        return db.getProvinces();
    }

    public List<CityInfo> getCities(int provinceId) {
        return db.getCitiesByParent(provinceId);
    }

    /**
     * Same query as getCities and getCitiesByProvince.
     */
    public List<CityInfo> queryCities(int provinceId) {
        return db.getCitiesByParent(provinceId);
    }

    public int getProvinceId(String name) {
        return db.getProvinceZoneId(name);
    }

    /**
     * Same lookup as getProvinceId.
     */
    public int getProvinceZoneId(String name) {
        return db.getProvinceZoneId(name);
    }

    public List<CityInfo> getCitiesByProvince(int provinceId) {
        return db.getCitiesByParent(provinceId);
    }

    /** The province (parent) zone of a city zone. */
    public int getProvinceIdByZone(String zoneId) {
        return db.getCityParentId(zoneId);
    }

    public String getCityName(String zoneId) {
        return db.getCityName(zoneId);
    }

    /**
     * Same lookup as getProvinceIdByZone and getParentId.
     */
    public int getParentByZoneId(String zoneId) {
        return db.getCityParentId(zoneId);
    }

    public int getParentId(String zoneId) {
        return db.getCityParentId(zoneId);
    }

    public CityInfo getCityByName(String name) {
        return db.getCityByName(name);
    }

    public CityInfo getProvinceByName(String name) {
        return db.getProvinceByName(name);
    }

    public HotelCityInfo getCityByName(String name, DBControl.CityTableType table) {
        return db.getHotelCityByName(name, table);
    }

    /**
     * Same lookup as getCityByName(name, table) and findCityByName.
     */
    public HotelCityInfo findCity(String name, DBControl.CityTableType table) {
        return db.getHotelCityByName(name, table);
    }

    public HotelCityInfo findCityByName(String name, DBControl.CityTableType table) {
        return db.getHotelCityByName(name, table);
    }

    public List<HotelCityInfo> getAbroadCities(boolean showTitle) {
        return db.getAllAbroadCities(showTitle);
    }

    public List<HotelCityInfo> getDomesticCities() {
        return db.getElongCities();
    }

    public List<HotelCityInfo> getAllCities() {
        // Despite the name, this returns DBControl's air-city list.
        return db.getAirCities();
    }

    public boolean containsHistoryCity(String name) {
        return db.isHistoryCity(name);
    }

    public void addHistoryCity(HotelCityInfo info) {
        db.insertHistoryCity(info);
    }

    public void clearHistoryCities() {
        db.clearHistoryCities();
    }

    public List<HotelCityInfo> getHistoryCities() {
        return db.getHistoryCities();
    }

    /** The airlines of the city database (code and name). */
    public List<AirNameInfo> getAirNames() {
        List<AirNameInfo> result = new ArrayList<AirNameInfo>();
        // The airlines table lives in the city database, not in the offline one, so it is opened
        // here directly. A null database gives an empty list.
        SQLiteDatabase cities = CitiesDB.getInstance(context).getWritableDatabase();
        if (cities == null) {
            return result;
        }
        Cursor cursor = cities.query("airlines", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            AirNameInfo info = new AirNameInfo();
            // Columns are looked up by name. A column the table lacks (index -1) leaves that field
            // of the AirNameInfo at its default while the row is still added.
            int code = cursor.getColumnIndex("code");
            int name = cursor.getColumnIndex("name");
            if (code >= 0) {
                info.code = cursor.getString(code);
            }
            if (name >= 0) {
                info.airname = cursor.getString(name);
            }
            result.add(info);
        }
        cursor.close();
        return result;
    }

    // ------------------------------------------------------------------ phone numbers

    public List<PhoneNumInfo> getPhoneInfos() {
        return db.getPhoneNums();
    }

    /**
     * Same list as getPhoneInfos.
     */
    public List<PhoneNumInfo> getPhoneInfoHistory() {
        return db.getPhoneNums();
    }

    public void save(PhoneNumInfo info) {
        db.insertPhoneNum(info);
    }

    // ------------------------------------------------------------------ contact search cache

    public boolean hasSearchCache() {
        return db.isContactsCountryDataExist();
    }

    public SearchContactsResult loadSearchResult() throws IOException, ClassNotFoundException {
        return db.getContactsCountry();
    }

    public void saveSearchResult(SearchContactsResult result) {
        db.saveContactsCountry(result);
    }

    /**
     * Same store as saveSearchResult.
     */
    public void saveContactsCache(SearchContactsResult result) {
        db.saveContactsCountry(result);
    }

    // ------------------------------------------------------------------ login names (offline_user)

    public boolean hasLoginName(String name) {
        return db.hasOfflineUser(name);
    }

    public void addLoginName(String name) {
        db.insertOfflineUser(name);
    }

    public void updateLoginName(String name) {
        db.updateOfflineUserLoginDate(name);
    }

    public List<String> getLoginNames() {
        return db.getOfflineUsers();
    }

    // ------------------------------------------------------------------ accounts (account.db)

    public boolean hasAccount(String account) {
        // True when at least one row has this account; moveToFirst returns false on an empty
        // result.
        Cursor c = accountDb().query(AccountDbHelper.TABLE_ACCOUNT, null, "account=?",
                new String[]{account}, null, null, null);
        boolean has = c.moveToFirst();
        c.close();
        return has;
    }

    public boolean containsAccount(String account) {
        return hasAccount(account);
    }

    public void addAccount(String account) {
        // Null or empty names are dropped, so no blank account row is stored.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("account", account);
        // Milliseconds since the epoch. The insert does not check for an existing account, so
        // hasAccount tells whether updateAccount applies instead.
        v.put("last_used", System.currentTimeMillis());
        accountDb().insert(AccountDbHelper.TABLE_ACCOUNT, null, v);
    }

    public void updateAccount(String account) {
        ContentValues v = new ContentValues();
        v.put("last_used", System.currentTimeMillis());
        // Refreshes last_used on matching rows only; an unknown account changes nothing.
        accountDb().update(AccountDbHelper.TABLE_ACCOUNT, v, "account=?", new String[]{account});
    }

    // ------------------------------------------------------------------ messages and notices

    public List<MessageNotice> getNoticeList(String uid) {
        return db.getOfflineNotices(uid);
    }

    /** Stores the notices fetched for the user (a notice already stored is left as it is). */
    public void saveNotice(List<MessageNotice> notices, String uid) {
        // A null list stores nothing. An empty list runs the loop zero times.
        if (notices == null) {
            return;
        }
        SQLiteDatabase d = offlineDb();
        for (MessageNotice n : notices) {
            // Notices are matched on id and user. A notice fetched again therefore keeps its first
            // row, including the local read state set since. Each notice costs one query and at
            // most one insert, with no transaction around the loop.
            Cursor c = d.query("offline_notice_msg", null, "offline_notice_msg_id=? and user_id=?",
                    new String[]{n.id, uid}, null, null, null);
            boolean exists = c.moveToFirst();
            c.close();
            if (exists) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("offline_notice_msg_id", n.id);
            v.put("addtime", n.time);
            v.put("pid", n.pid);
            v.put("content", n.ct);
            v.put("user_id", uid);
            v.put("stat_online", n.st);
            // A fetched notice without a local state is stored as unread.
            v.put("stat_local", n.stat_local == null ? MessageNotice.UNREAD : n.stat_local);
            v.put("title", n.t);
            v.put("class1", n.t1);
            v.put("class2", n.t2);
            d.insert("offline_notice_msg", null, v);
        }
    }

    /** Stores the chat messages fetched for the user (unread locally until opened). */
    public void saveSms(List<MessageSms> messages, String uid) {
        if (messages == null) {
            return;
        }
        SQLiteDatabase d = offlineDb();
        for (MessageSms m : messages) {
            // Messages are matched on offline_msg_id and user_uid, the same de-duplication as for
            // notices. A message already stored is skipped, so its local read flag is not reset.
            Cursor c = d.query("offline_msg", null, "offline_msg_id=? and user_uid=?",
                    new String[]{m.id, uid}, null, null, null);
            boolean exists = c.moveToFirst();
            c.close();
            if (exists) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put("offline_msg_id", m.id);
            v.put("from_uid", m.fr);
            v.put("to_uid", m.to);
            v.put("content", m.ct);
            v.put("date", m.time);
            v.put("is_group", m.isg);
            v.put("user_uid", uid);
            v.put("state", m.state);
            v.put("img", m.img);
            v.put("mty", m.mty);
            v.put("id_local", m.idLocal);
            v.put("tip", m.tip);
            v.put("credit", m.credit);
            v.put("isread_online", m.isr);
            // Every new row starts unread locally, whatever the server's flag says. saveSync later
            // copies the server's read mark across.
            v.put("isread_local", MessageSms.UNREAD);
            d.insert("offline_msg", null, v);
        }
    }

    /** Applies the server's read marks: messages it lists as read are read locally too. */
    public void saveSync(Object sync) {
        // Only nullness is checked; the content of sync is never read. Any non-null value runs the
        // update below.
        if (sync == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("isread_local", MessageSms.ISREAD);
        // Covers every row whose server flag is ISREAD, for all users rather than one uid. For
        // example, a row saved with isr equal to ISREAD and isread_local UNREAD becomes ISREAD
        // here.
        offlineDb().update("offline_msg", v, "isread_online=?", new String[]{MessageSms.ISREAD});
    }

    /** The number of chat messages of the user not read here yet. */
    public int countUnread(String uid) {
        // count(*) returns exactly one row, and the moveToFirst guard still falls back to 0.
        Cursor c = offlineDb().rawQuery("select count(*) from offline_msg where user_uid=? and isread_local=?",
                new String[]{uid, MessageSms.UNREAD});
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    // ------------------------------------------------------------------ clearing

    public int clearData(Context c) {
        // Returns whatever count DBControl reports for the clear.
        return db.clearData(c);
    }

    /** Empties the stored phone-book numbers (the phone book screen stores each lookup anew). */
    public void clearAll() {
        // Only the phone-number table is emptied; contacts, profiles, messages and accounts stay.
        db.clearPhoneNums();
    }
}
