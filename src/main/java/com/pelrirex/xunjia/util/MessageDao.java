package com.pelrirex.xunjia.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrirex.xunjia.common.frame.data.db.OfflineMsgDbHelper;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.message.entities.MessageNotice;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.peer.contacts.NewContacts;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The older screens' (v1) message store: the stored chat messages and notices of a user and the
 * cached names of the chat partners, kept in the program's offline message tables (ContactsStore).
 */
public class MessageDao {

    private static MessageDao instance;
    private final Context context;
    private final ContactsStore store;

    private MessageDao(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.store = ContactsStore.getInstance(this.context);
    }

    public static synchronized MessageDao getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDao(context);
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return OfflineMsgDbHelper.getInstance(context).getWritableDatabase();
    }

    public void insertContacts(String key, String uids, NewContacts contacts) {
        store.insertContacts(key, uids, contacts);
    }

    public void updateContacts(String key, String uids, NewContacts contacts) {
        store.updateContacts(key, uids, contacts);
    }

    /** The cached partner names under the key, or null. */
    public NewContacts getContacts(String key) {
        return store.getCachedContacts(key);
    }

    /** Whether the cached partner names under the key are those of these uids. */
    public boolean containsContacts(String key, String uids) {
        return store.isCacheValid(key, uids);
    }

    public void saveSmsList(List<MessageSms> list, String uid) {
        store.saveSms(list, uid);
    }

    public void saveNoticeList(List<MessageNotice> list, String uid) {
        store.saveNotice(list, uid);
    }

    public void saveSync(Object sync) {
        store.saveSync(sync);
    }

    /** The newest chat message of each conversation of the user, newest first. */
    public List<MessageSms> getSmsList(String uid) {
        List<MessageSms> result = new ArrayList<MessageSms>();
        Set<String> partners = new HashSet<String>();
        Cursor c = db().query("offline_msg", null, "user_uid=?", new String[]{uid}, null, null,
                "cast(date as integer) desc");
        while (c.moveToNext()) {
            MessageSms m = new MessageSms();
            m.id = c.getString(c.getColumnIndex("offline_msg_id"));
            m.fr = c.getString(c.getColumnIndex("from_uid"));
            m.to = c.getString(c.getColumnIndex("to_uid"));
            m.ct = c.getString(c.getColumnIndex("content"));
            m.time = c.getString(c.getColumnIndex("date"));
            m.isg = c.getString(c.getColumnIndex("is_group"));
            m.img = c.getString(c.getColumnIndex("img"));
            m.mty = c.getString(c.getColumnIndex("mty"));
            m.isr = c.getString(c.getColumnIndex("isread_online"));
            m.isread_local = c.getString(c.getColumnIndex("isread_local"));
            m.user_id = uid;
            String partner = uid.equals(m.fr) ? m.to : m.fr;
            if (partners.add(partner)) {
                result.add(m);
            }
        }
        c.close();
        return result;
    }

    /** The newest notice of the given kind (class1) of the user, or null. */
    public MessageNotice getLatestNotice(String uid, String type) {
        Cursor c = db().query("offline_notice_msg", null, "user_id=? and class1=?", new String[]{uid, type},
                null, null, "cast(addtime as integer) desc", "1");
        MessageNotice n = null;
        if (c.moveToFirst()) {
            n = new MessageNotice();
            n.id = c.getString(c.getColumnIndex("offline_notice_msg_id"));
            n.ct = c.getString(c.getColumnIndex("content"));
            n.time = c.getString(c.getColumnIndex("addtime"));
            n.t = c.getString(c.getColumnIndex("title"));
            n.t1 = c.getString(c.getColumnIndex("class1"));
            n.t2 = c.getString(c.getColumnIndex("class2"));
            n.stat_local = c.getString(c.getColumnIndex("stat_local"));
            n.user_id = uid;
        }
        c.close();
        return n;
    }

    public int getUnreadSmsCount(String uid) {
        return store.countUnread(uid);
    }

    public int getUnreadNoticeCount(String uid, String type) {
        return count("select count(*) from offline_notice_msg where user_id=? and class1=? and stat_local=?",
                uid, type, MessageNotice.UNREAD);
    }

    /** Unread chat messages and notices of the user together. */
    public int getTotalCount(String uid) {
        return getUnreadSmsCount(uid)
                + count("select count(*) from offline_notice_msg where user_id=? and stat_local=?", uid, MessageNotice.UNREAD);
    }

    private int count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        int n = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return n;
    }
}
