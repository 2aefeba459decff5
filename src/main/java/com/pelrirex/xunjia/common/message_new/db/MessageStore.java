/*
 * Stores and queries one user's messages and contacts in a single SQLite database opened through
 * greenDAO, keyed everywhere by the current user's id in a uid column. Callers get one shared
 * instance from getInstance, which builds the DAO session once; every other method reads or writes
 * through the raw database behind those DAOs. Business messages and peer chat messages have
 * parallel save, page, count and mark-read operations. Peer rows are grouped into conversations by
 * a uid_from_to key made by joining the user's id and the other party's id. Batch saves run inside
 * one greenDAO transaction and can report unread counts through CountCallback when they finish.
 */
package com.pelrirex.xunjia.common.message_new.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelrirex.gd.db.ContactGroup;
import com.pelrirex.gd.db.ContactGroupDao;
import com.pelrirex.gd.db.ContactInfoDao;
import com.pelrirex.gd.db.ContactNotice;
import com.pelrirex.gd.db.ContactNoticeDao;
import com.pelrirex.gd.db.DaoMaster;
import com.pelrirex.gd.db.DaoSession;
import com.pelrirex.gd.db.MessageBusiness;
import com.pelrirex.gd.db.MessageBusinessDao;
import com.pelrirex.gd.db.MessageBusinessIdPointDao;
import com.pelrirex.gd.db.MessagePeer;
import com.pelrirex.gd.db.MessagePeerDao;
import com.pelrirex.gd.db.MessagePeerIdPointDao;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.message.entities.LocalMessageSms;
import com.pelrirex.xunjia.common.message.entities.MessageNotice;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.message_new.model.MessageBusinessInfo;
import com.pelrirex.xunjia.common.message_new.model.MessagePeerInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method first needs getInstance to have run, since the DAO fields are only filled
 * there; building the class with new would leave them null.
 */
public class MessageStore {

    /**
     * Filled by the first getInstance call and returned unchanged by every later call.
     */
    private static MessageStore instance;
    /**
     * Application context kept from the first getInstance call; later contexts are ignored.
     */
    private static Context appContext;

    /**
     * The seven DAO fields all come from the one shared DaoSession, so they read and write the
     * same database file.
     */
    private MessageBusinessDao businessDao;
    private MessagePeerDao peerDao;
    private MessagePeerIdPointDao peerIdPointDao;
    private MessageBusinessIdPointDao businessIdPointDao;
    private ContactGroupDao groupDao;
    private ContactInfoDao contactInfoDao;
    private ContactNoticeDao contactNoticeDao;

    /**
     * Static and built lazily, so every MessageStore reference in the process shares one open
     * database and one session.
     */
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * On the first call this creates the instance and fills all seven DAO fields from one session.
     * Any later call returns that same object without reading its context argument.
     */
    public static MessageStore getInstance(Context context) {
        if (instance == null) {
            instance = new MessageStore();
            // Only the application context is kept, so a static field outlives no Activity that
            // passed itself in.
            if (appContext == null) {
                appContext = context.getApplicationContext();
            }
            DaoSession daoSession = getDaoSession(appContext);
            instance.businessDao = daoSession.getMessageBusinessDao();
            instance.peerDao = daoSession.getMessagePeerDao();
            instance.businessIdPointDao = daoSession.getMessageBusinessIdPointDao();
            instance.peerIdPointDao = daoSession.getMessagePeerIdPointDao();
            instance.groupDao = daoSession.getContactGroupDao();
            instance.contactInfoDao = daoSession.getContactInfoDao();
            instance.contactNoticeDao = daoSession.getContactNoticeDao();
        }
        return instance;
    }

    /**
     * Opens the database file named "db_message" for writing on the first call and reuses the
     * resulting DaoMaster on every later call.
     */
    public static DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            // The helper's writable database is handed straight to DaoMaster; DaoMaster has no
            // other way to reach the file.
            MessageDbOpenHelper adCreateDb = new MessageDbOpenHelper(context, "db_message", null);
            daoMaster = new DaoMaster(adCreateDb.getWritableDatabase());
        }
        return daoMaster;
    }

    /**
     * Creates one session over the shared DaoMaster and returns it on every later call, so entity
     * caching and transactions are shared by all DAOs.
     */
    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            // Opens the DaoMaster first when nothing has opened it yet.
            if (daoMaster == null) {
                daoMaster = getDaoMaster(context);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * Counts by fetching every matching row and reading the cursor's row count; there is no
     * COUNT(*) query. The result is 0 when ValueChecker treats the cursor as empty.
     */
    public long countBusiness(String uid) {
        long count = 0;
        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        // The uid is a bound argument, so quotes in it cannot change the SQL.
        Cursor cursor = db.rawQuery("select * from message_business where uid=?", new String[]{uid});
        if (!ValueChecker.isEmpty(cursor)) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * Counts the user's stored peer messages the same way countBusiness counts business ones.
     */
    public long countPeer(String uid) {
        long count = 0;
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        Cursor cursor = db.rawQuery("select * from message_peer where uid=?", new String[]{uid});
        if (!ValueChecker.isEmpty(cursor)) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * 保存消息至数据库
     *
     * @param messages 消息
     * @param uid      当前用户id
     * @param callback 回调函数，返回消息总数、最后插入的行id及未读数目
     */
    public void saveBusinessMessages(final List<MessageBusinessInfo.MessageBusiness> messages,
                                     final String uid, final CountCallback callback) {
        // A blank uid or an empty list returns at once, and the callback is not called at all.
        if (ValueChecker.isEmpty(uid) || ValueChecker.isListEmpty(messages)) {
            return;
        }

        // All inserts and the later unread count run in one transaction. Either every row is
        // written or none is, and the count sees the rows just inserted.
        businessDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                MessageBusiness tmp;
                long msgId = 0;
                for (int i = 0; i < messages.size(); i++) {
                    tmp = new MessageBusiness();
                    tmp.setUid(ValueChecker.nullToEmpty(uid));
                    // Entries that ValueChecker reports as empty are skipped. They still count
                    // toward counts.total below, because total is messages.size().
                    if (!ValueChecker.isEmpty(messages.get(i))) {
                        tmp.setMsgId(ValueChecker.nullToEmpty(messages.get(i).id));
                        tmp.setType(ValueChecker.nullToEmpty(messages.get(i).type));
                        tmp.setTitle(ValueChecker.nullToEmpty(messages.get(i).title));
                        tmp.setContent(ValueChecker.nullToEmpty(messages.get(i).content));
                        tmp.setImageUrl(ValueChecker.nullToEmpty(messages.get(i).image_url));
                        tmp.setLink(ValueChecker.nullToEmpty(messages.get(i).link));
                        tmp.setLinkTxt(ValueChecker.nullToEmpty(messages.get(i).link_txt));
                        tmp.setUnread(ValueChecker.nullToEmpty(messages.get(i).unread));
                        tmp.setPinned(ValueChecker.nullToEmpty(messages.get(i).pinned));
                        tmp.setPinnedExpiredAt(ValueChecker.nullToEmpty(messages.get(i).pinned_expired_at));
                        tmp.setTime(ValueChecker.nullToEmpty(messages.get(i).time));

                        // greenDAO's insert returns the new SQLite row id, so msgId ends up
                        // holding the row id of the last row written, not a server message id. It
                        // stays 0 when every entry was skipped.
                        msgId = businessDao.insert(tmp);
                    }
                }
                // The callback is called on the thread that runs the transaction, before the
                // transaction commits.
                if (!ValueChecker.isEmpty(callback)) {
                    SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
                    CountCallback.UnreadCounts counts = new CountCallback.UnreadCounts();
                    // total is the size of the list passed in. For example, five entries with one
                    // empty entry give total 5, even though only four rows were written.
                    counts.total = messages.size();
                    counts.lastId = msgId;
                    // This counts every unread business row for the user in the whole table, not
                    // only the rows from this batch.
                    Cursor cursor = db.rawQuery("select * from message_business where uid=? and unread=1",
                            new String[]{uid});
                    int count = 0;
                    // The count is read only when the cursor has rows, so an empty result leaves
                    // count at 0.
                    if (!ValueChecker.isEmpty(cursor) && cursor.getCount() > 0 && cursor.moveToFirst()) {
                        count = cursor.getCount();
                    }
                    if (!ValueChecker.isEmpty(cursor)) {
                        cursor.close();
                    }
                    counts.businessUnread = count;
                    callback.onCountChanged(counts);
                }
            }
        });
    }

    /**
     * 取得消息类型列表
     *
     * @param id 用户id
     * @return 类型列表
     */
    public List<MessageBusiness> getBusinessSummaries(String id) {
        // Returns null for a blank id, but an empty list when the id is valid and no rows match.
        if (ValueChecker.isEmpty(id)) {
            return null;
        }

        // One entry per message type, newest type first.
        List<MessageBusiness> list = new ArrayList<>();
        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        MessageBusiness tmp;
        // Subquery a keeps, for each type, the row whose msg_id is the largest among that user's
        // rows. Subquery b sums the unread column per type. The join on type puts both on one row.
        // For example, a type with rows whose unread values are 1, 0 and 1 gives unreadsum 2 next
        // to its newest row.
        Cursor cursor = db.rawQuery(
                "select * from (select * from message_business where uid=? and msg_id in (select max(msg_id) from message_business where uid=? group by type)) as a, (select sum(unread) as unreadsum, type from message_business where uid=? group by type) as b where a.type=b.type order by time desc, msg_id desc",
                new String[]{id, id, id});
        if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst()) {
            do {
                tmp = new MessageBusiness();
                tmp.setUid(cursor.getString(cursor.getColumnIndex("UID")));
                tmp.setMsgId(cursor.getString(cursor.getColumnIndex("MSG_ID")));
                tmp.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                tmp.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                tmp.setLinkTxt(cursor.getString(cursor.getColumnIndex("LINK_TXT")));
                tmp.setImageUrl(cursor.getString(cursor.getColumnIndex("IMAGE_URL")));
                // The summary's unread field holds the per-type unread sum from subquery b, not
                // the flag of that single row.
                tmp.setUnread(cursor.getString(cursor.getColumnIndex("unreadsum")));
                tmp.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
                tmp.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                tmp.setLink(cursor.getString(cursor.getColumnIndex("LINK")));
                tmp.setPinned(cursor.getString(cursor.getColumnIndex("PINNED")));
                tmp.setPinnedExpiredAt(cursor.getString(cursor.getColumnIndex("PINNED_EXPIRED_AT")));

                list.add(tmp);
            } while (cursor.moveToNext());
        }
        if (!ValueChecker.isEmpty(cursor)) {
            cursor.close();
        }
        return list;
    }

    /**
     * 取得某一类型的消息，分页处理
     *
     * @param id      用户id
     * @param type    消息类型，取相应消息时传入
     * @param page    第几页
     * @param maxSize 每页多少条
     * @return 消息列表
     */
    public List<MessageBusiness> getBusinessPage(String id, String type, int page, int maxSize) {
        if (ValueChecker.isEmpty(id)) {
            return null;
        }

        // The result is newest first, with msg_id breaking ties between rows that share a time.
        QueryBuilder<MessageBusiness> cursor = businessDao.queryBuilder();
        cursor.where(MessageBusinessDao.Properties.Uid.eq(id), MessageBusinessDao.Properties.Type.eq(type));
        cursor.orderDesc(MessageBusinessDao.Properties.Time, MessageBusinessDao.Properties.Msg_id);
        cursor.limit(maxSize);
        // Pages are counted from zero. For example, page 2 with maxSize 10 skips 20 rows and
        // returns rows 21 to 30.
        cursor.offset(page * maxSize);
        return cursor.build().list();
    }

    /**
     * 将一条消息标记为已读
     *
     * @param uid   当前用户id
     * @param msgId 消息id
     */
    public void markBusinessReadById(String uid, String msgId) {
        if (ValueChecker.isEmpty(uid)) {
            return;
        }
        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        // Only rows that match both uid and msg_id change; an unknown msgId updates nothing and
        // raises no error.
        db.execSQL("update message_business set unread=0 where uid=? and msg_id=?", new Object[]{uid, msgId});
    }

    /**
     * 将一类型的消息标记为已读
     *
     * @param uid  当前用户id
     * @param type 消息类型
     */
    public void markBusinessReadByType(String uid, String type) {
        if (ValueChecker.isEmpty(uid)) {
            return;
        }

        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        // Marks every message of that type for the user as read in one statement.
        db.execSQL("update message_business set unread=0 where uid=? and type=?", new Object[]{uid, type});
    }

    /**
     * 将消息标记为已读
     *
     * @param uid    当前用户id
     * @param msgIds 消息id列表
     */
    public void markBusinessReadByIds(final String uid, final String[] msgIds) {
        if (ValueChecker.isEmpty(uid) || ValueChecker.isEmpty(msgIds) || msgIds.length <= 0) {
            return;
        }

        // The updates run in one transaction, so the ids are marked together or not at all.
        businessDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
                for (String msgId : msgIds) {
                    // Each id is trimmed before matching, so ids with padding such as " 42" still
                    // match the stored "42".
                    db.execSQL("update message_business set unread=0 where uid=? and msg_id=?",
                            new Object[]{uid, msgId.trim()});
                }
            }
        });
    }

    /**
     * 取得最新消息id
     *
     * @param uid  当前用户id
     * @param type 消息类型
     * @return 消息id，参数为空或无消息时为空串
     */
    public String getLatestBusinessMsgId(String uid, String type) {
        // Returns the empty string when either argument is empty, the same value as when there are
        // no rows.
        if (ValueChecker.isAnyEmpty(new Object[]{uid, type})) {
            return "";
        }

        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        // Only the first row of the sorted result is read; msg_id desc picks the winner when two
        // rows share the latest time.
        Cursor cursor = db.rawQuery("select * from message_business where uid=? and type=? order by time desc, msg_id desc",
                new String[]{uid, type});
        String msgId = "";
        if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst()) {
            msgId = cursor.getString(cursor.getColumnIndex("MSG_ID"));
        }
        if (!ValueChecker.isEmpty(cursor)) {
            cursor.close();
        }
        return msgId;
    }

    /**
     * 取得最早消息id
     *
     * @param uid  当前用户id
     * @param type 消息类型
     * @return 消息id，参数为空或无消息时为空串
     */
    public String getEarliestBusinessMsgId(String uid, String type) {
        if (ValueChecker.isAnyEmpty(new Object[]{uid, type})) {
            return "";
        }

        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        // This mirrors getLatestBusinessMsgId with ascending order, so the first row is the oldest
        // message of that type.
        Cursor cursor = db.rawQuery("select * from message_business where uid=? and type=? order by time asc, msg_id asc",
                new String[]{uid, type});
        String msgId = "";
        if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst()) {
            msgId = cursor.getString(cursor.getColumnIndex("MSG_ID"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return msgId;
    }

    /**
     * 数据库中该用户的消息中，某一业务类型的未读消息数目
     */
    public int countUnreadBusiness(String uid, String type) {
        if (ValueChecker.isEmpty(uid)) {
            return 0;
        }

        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        // The count covers only rows with unread=1 for this uid and type.
        Cursor cursor = db.rawQuery("select * from message_business where uid=? and type=? and unread=1",
                new String[]{uid, type});
        int count = 0;
        if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (!ValueChecker.isEmpty(cursor)) {
            cursor.close();
        }
        return count;
    }

    /**
     * 保存点对点聊天消息至数据库
     *
     * @param messages 对话消息
     * @param uid      当前用户id
     * @param callback 回调
     */
    public void savePeerMessages(final List<MessagePeerInfo.MessagePeer> messages,
                                 final String uid, final CountCallback callback) {
        // Only a null or empty list returns early. uid must not be null, because uid.equals is
        // called for each message.
        if (messages == null || messages.size() <= 0) {
            return;
        }

        // The inserts and the unread count share one transaction, so the count includes the new
        // rows.
        peerDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                long msgId = 0;
                List<MessagePeer> peers = new ArrayList<>();
                MessagePeer tmp;
                for (int i = 0; i < messages.size(); i++) {
                    tmp = new MessagePeer();
                    tmp.setUid(uid);
                    tmp.setMsgId(messages.get(i).id);
                    tmp.setUidFrom(messages.get(i).from);
                    tmp.setUidTo(messages.get(i).to);
                    // An outgoing message is keyed by uid followed by the recipient and is stored
                    // as read. For example, uid "7" sending to "12" gives uid_from_to "712" and
                    // unread "0".
                    if (uid.equals(messages.get(i).from)) {
                        tmp.setUidFromTo(uid + messages.get(i).to);
                        tmp.setUnread("0");
                    } else if (uid.equals(messages.get(i).to)) {
                        tmp.setUidFromTo(uid + messages.get(i).from);
                        tmp.setUnread(messages.get(i).unread);
                    } else {
                        tmp.setUidFromTo("error...");
                        tmp.setUnread(messages.get(i).unread);
                    }
                    tmp.setIsresponse(messages.get(i).isresponse);
                    tmp.setTime(messages.get(i).time);
                    tmp.setType(messages.get(i).type);
                    tmp.setContent(messages.get(i).content);
                    tmp.setImageUrl(messages.get(i).image_url);
                    tmp.setIsGroup(messages.get(i).is_group);
                    tmp.setJifen(messages.get(i).jifen);
                    // Rows saved from the server get MessageSms.STATE_HISTORY and an empty value
                    // for ID_LOCAL. Locally inserted rows set these from the caller instead.
                    tmp.setState(MessageSms.STATE_HISTORY);
                    tmp.setIdLocal("");
                    if (messages.get(i).extra != null) {
                        CommUtil.logDebug("DBHelper", "--------extra: " + messages.get(i).extra.toJson());
                        tmp.setExtraJson(messages.get(i).extra.toJson());
                    }

                    // msgId keeps the SQLite row id from greenDAO's insert; after the loop it
                    // holds the last row's id.
                    msgId = peerDao.insert(tmp);

                    peers.add(tmp);
                }
                // As with business saves, the callback runs inside the transaction, and only
                // peerUnread is filled in the counts.
                if (callback != null) {
                    SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
                    CountCallback.UnreadCounts counts = new CountCallback.UnreadCounts();
                    counts.total = messages.size();
                    counts.lastId = msgId;
                    Cursor cursor = db.rawQuery("select * from message_peer where uid=? and unread=1",
                            new String[]{uid});
                    int count = 0;
                    if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst()) {
                        count = cursor.getCount();
                    }
                    if (!ValueChecker.isEmpty(cursor)) {
                        cursor.close();
                    }
                    counts.peerUnread = count;
                    callback.onCountChanged(counts);
                }
            }
        });

    }

    /**
     * 取得会话summary列表
     */
    public List<MessagePeer> getPeerSummaries(String id) {
        List<MessagePeer> list = new ArrayList<>();
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        MessagePeer tmp;
        // Subquery a groups the user's rows by conversation key. SQLite returns the bare columns
        // from the row that holds max(msg_id). Subquery b sums unread per key, and the join
        // attaches that sum to each conversation's newest row.
        Cursor cursor = db.rawQuery(
                "select * from (select max(msg_id), * from message_peer where uid=? group by uid_from_to) as a, (select sum(unread) as unreadsum, uid_from_to from message_peer where uid=? group by uid_from_to) as b where a.uid=? and a.uid_from_to=b.uid_from_to order by time desc, msg_id",
                new String[]{id, id, id});
        if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst()) {
            do {
                tmp = new MessagePeer();
                tmp.setUid(cursor.getString(cursor.getColumnIndex("UID")));
                tmp.setMsgId(cursor.getString(cursor.getColumnIndex("MSG_ID")));
                tmp.setUidFrom(cursor.getString(cursor.getColumnIndex("UID_FROM")));
                tmp.setUidTo(cursor.getString(cursor.getColumnIndex("UID_TO")));
                tmp.setUidFromTo(cursor.getString(cursor.getColumnIndex("UID_FROM_TO")));
                tmp.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
                tmp.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                tmp.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                tmp.setImageUrl(cursor.getString(cursor.getColumnIndex("IMAGE_URL")));
                // The unread field carries the conversation's unread sum from subquery b.
                tmp.setUnread(cursor.getString(cursor.getColumnIndex("unreadsum")));
                tmp.setIsGroup(cursor.getString(cursor.getColumnIndex("IS_GROUP")));
                tmp.setJifen(cursor.getString(cursor.getColumnIndex("JIFEN")));
                if (!ValueChecker.isEmpty(cursor.getString(cursor.getColumnIndex("EXTRA_JSON")))) {
                    tmp.setExtraJson(cursor.getString(cursor.getColumnIndex("EXTRA_JSON")));
                }

                list.add(tmp);
            } while (cursor.moveToNext());
        }
        if (!ValueChecker.isEmpty(cursor)) {
            cursor.close();
        }
        return list;
    }

    /**
     * 取得该用户点对点聊天消息的汇总（未读总数及最新一条消息）
     */
    public List<MessagePeer> getPeerList(String id) {
        List<MessagePeer> list = new ArrayList<>();
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        MessagePeer tmp;
        // An aggregate without GROUP BY yields exactly one row; when uid has no messages its fields
        // are all null and it is left out, so the list is empty. Otherwise the bare columns come
        // from the row with the largest msg_id, and unread holds the user's total.
        Cursor cursor = db.rawQuery("select sum(unread) as unreadsum, max(msg_id), * from message_peer where uid=?",
                new String[]{id});
        if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst() && !cursor.isNull(cursor.getColumnIndex("MSG_ID"))) {
            do {
                tmp = new MessagePeer();
                tmp.setUid(cursor.getString(cursor.getColumnIndex("UID")));
                tmp.setMsgId(cursor.getString(cursor.getColumnIndex("MSG_ID")));
                tmp.setUidFrom(cursor.getString(cursor.getColumnIndex("UID_FROM")));
                tmp.setUidTo(cursor.getString(cursor.getColumnIndex("UID_TO")));
                tmp.setUidFromTo(cursor.getString(cursor.getColumnIndex("UID_FROM_TO")));
                tmp.setTime(cursor.getString(cursor.getColumnIndex("TIME")));
                tmp.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
                tmp.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                tmp.setImageUrl(cursor.getString(cursor.getColumnIndex("IMAGE_URL")));
                tmp.setUnread(cursor.getString(cursor.getColumnIndex("unreadsum")));
                tmp.setIsGroup(cursor.getString(cursor.getColumnIndex("IS_GROUP")));
                tmp.setJifen(cursor.getString(cursor.getColumnIndex("JIFEN")));
                if (!ValueChecker.isEmpty(cursor.getString(cursor.getColumnIndex("EXTRA_JSON")))) {
                    tmp.setExtraJson(cursor.getString(cursor.getColumnIndex("EXTRA_JSON")));
                }

                list.add(tmp);
            } while (cursor.moveToNext());
        }
        if (!ValueChecker.isEmpty(cursor)) {
            cursor.close();
        }
        return list;
    }

    /**
     * 将若干消息标记为已读
     */
    public void markPeerReadByIds(final String uid, final String[] msgIds) {
        // Each id is updated inside one transaction; msgIds must not be null, because the loop
        // walks it directly.
        peerDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
                for (String msgId : msgIds) {
                    db.execSQL("update message_peer set unread=0 where uid=? and msg_id=?", new Object[]{uid, msgId});
                }
            }
        });
    }

    /**
     * 数据库中该用户的点对点聊天消息中，某一会话中聊天内容的数目
     *
     * @param peerId 对方id
     */
    public int countPeerConversation(String uid, String peerId) {
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        // The conversation is found by the joined key uid+peerId, the same key savePeerMessages
        // and insertLocalPeerMessage build.
        Cursor cursor = db.rawQuery("select * from message_peer where uid=? and uid_from_to=?",
                new String[]{uid, uid + peerId});
        int count = 0;
        if (!ValueChecker.isEmpty(cursor) && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (!ValueChecker.isEmpty(cursor)) {
            cursor.close();
        }
        return count;
    }

    /**
     * 获取某一会话的聊天内容列表，每页20条
     *
     * @param peerId 对方id
     */
    public LocalMessageSms getPeerConversationPage(String uid, String peerId, int page) {
        // The page size is fixed at 20, and pages are counted from zero, so page 1 skips 20 rows.
        int size = 20;
        String limit = String.valueOf(size);
        String offset = String.valueOf(page * size);
        LocalMessageSms localMessageSms = new LocalMessageSms();
        List<MessageSms> msgList = new ArrayList<>();
        MessageSms tmp;
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        // limit and offset are passed as bound strings; SQLite turns them into integers for LIMIT
        // and OFFSET.
        Cursor cursor = db.rawQuery("select * from message_peer where uid=? and uid_from_to=? order by time desc, msg_id desc limit ? offset ?",
                new String[]{uid, uid + peerId, limit, offset});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // count is the number of rows on this page only, and it is later used to decide
                // next_page.
                count = cursor.getCount();
                do {
                    tmp = new MessageSms();
                    tmp.ct = cursor.getString(cursor.getColumnIndex("CONTENT"));
                    tmp.time = cursor.getString(cursor.getColumnIndex("TIME"));
                    tmp.fr = cursor.getString(cursor.getColumnIndex("UID_FROM"));
                    tmp.id = cursor.getString(cursor.getColumnIndex("MSG_ID"));
                    tmp.isg = cursor.getString(cursor.getColumnIndex("IS_GROUP"));
                    // isr and isread_local are both read from the same UNREAD column.
                    tmp.isr = cursor.getString(cursor.getColumnIndex("UNREAD"));
                    tmp.isresponse = cursor.getString(cursor.getColumnIndex("ISRESPONSE"));
                    tmp.isread_local = cursor.getString(cursor.getColumnIndex("UNREAD"));
                    tmp.to = cursor.getString(cursor.getColumnIndex("UID_TO"));
                    tmp.user_id = cursor.getString(cursor.getColumnIndex("UID"));
                    tmp.idLocal = cursor.getString(cursor.getColumnIndex("ID_LOCAL"));
                    tmp.state = cursor.getString(cursor.getColumnIndex("STATE"));
                    tmp.img = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));
                    tmp.mty = cursor.getString(cursor.getColumnIndex("TYPE"));
                    tmp.tip = "";
                    tmp.credit = cursor.getString(cursor.getColumnIndex("JIFEN"));
                    // EXTRA_JSON is parsed back into MessagePeerInfo.Extra only when it is not
                    // empty; otherwise extra stays unset.
                    if (!ValueChecker.isEmpty(cursor.getString(cursor.getColumnIndex("EXTRA_JSON")))) {
                        CommUtil.logDebug("DBHelper", "--------EXTRA_JSON: " + cursor.getString(cursor.getColumnIndex("EXTRA_JSON")));
                        tmp.extra = CommUtil.fromJson(cursor.getString(cursor.getColumnIndex("EXTRA_JSON")),
                                MessagePeerInfo.Extra.class);
                    }
                    msgList.add(tmp);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        localMessageSms.sms = msgList;
        // A short page ends the paging with -1. A page of exactly 20 always points to page + 1,
        // even when no rows follow; that next page comes back empty with -1.
        if (count < size) {
            localMessageSms.next_page = -1;
        } else {
            localMessageSms.next_page = page + 1;
        }
        return localMessageSms;
    }

    /**
     * 插入本地消息
     *
     * @param sms 短信
     * @param uid 当前用户id
     * @param url 消息状态
     * @param ts  未读标记
     */
    public void insertLocalPeerMessage(MessageSms sms, String uid, String url, String ts) {
        // Nothing is written when uid is empty.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        MessagePeer messageSms = new MessagePeer();
        messageSms.setUid(uid);
        messageSms.setMsgId(sms.id);
        messageSms.setUidFrom(uid);
        messageSms.setUidTo(sms.to);
        // The row uses the outgoing-message key uid + recipient, so conversation queries find it
        // next to rows saved from the server.
        messageSms.setUidFromTo(uid + sms.to);
        messageSms.setTime(sms.time);
        messageSms.setType(sms.mty);
        messageSms.setContent(sms.ct);
        messageSms.setImageUrl(sms.img);
        // The ts argument fills UNREAD, and the url argument fills STATE two lines below.
        messageSms.setUnread(ts);

        messageSms.setIsGroup(sms.isg);
        messageSms.setJifen(sms.credit);
        messageSms.setState(url);
        messageSms.setIdLocal(sms.idLocal);

        // These checks only log when the sender is not the user or the recipient is the user. The
        // row is still inserted in both cases.
        if (!uid.equals(sms.fr)) {
            CommUtil.logError("DBHelper", "insertMsgPeerFromLocal() ----> !user_id.equals(sms.fr) 错误");
        }
        if (uid.equals(sms.to)) {
            CommUtil.logError("DBHelper", "insertMsgPeerFromLocal() ----> user_id.equals(sms.to) 错误");
        }

        // Inserted outside any transaction, one row per call.
        peerDao.insert(messageSms);
    }

    /**
     * 将一会话中的全部消息标记为已读
     */
    public void markPeerConversationRead(String uid, String peerId) {
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        // Clears the unread flag on every row of one conversation, found by the key uid+peerId.
        db.execSQL("update message_peer set unread=0 where uid=? and uid_from_to=?", new Object[]{uid, uid + peerId});
    }

    /**
     * 取得某一会话中最新的消息id
     */
    public String getLatestPeerMsgId(String uid, String peerId) {
        String id = "";
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        // msg_id desc breaks ties between rows that share the latest time. The result is "" when
        // the conversation has no rows.
        Cursor cursor = db.rawQuery("select * from message_peer where uid=? and uid_from_to=? order by time desc, msg_id desc",
                new String[]{uid, uid + peerId});
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("MSG_ID"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * 将点对点聊天中所有消息标记为已读
     */
    public void markAllPeerRead(String uid) {
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        db.execSQL("update message_peer set unread=0 where uid=?", new Object[]{uid});
    }

    /**
     * 取得该用户点对点聊天消息中最新的消息id
     */
    public String getLatestPeerMsgIdByUid(String uid) {
        String id = "";
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        // Same latest-row lookup as getLatestPeerMsgId, but across all of the user's
        // conversations.
        Cursor cursor = db.rawQuery("select * from message_peer where uid=? order by time desc, msg_id desc",
                new String[]{uid});
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("MSG_ID"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    /**
     * 将消息标记为已读、已回复，并更新积分
     *
     * @param extra 积分
     */
    public void markPeerResponded(String uid, String msgID, String extra) {
        SQLiteDatabase db = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase());
        // The extra argument is written into the jifen column. The same statement sets unread to 0
        // and isresponse to 1 for that single message.
        db.execSQL("update message_peer set unread=0,isresponse=1, jifen=? where uid=? and msg_id=?",
                new Object[]{extra, uid, msgID});
    }

    /**
     * 数据库中该用户的点对点聊天消息中未读消息数目
     */
    public int countUnreadPeer(String uid) {
        // The query goes through businessDao's database, which is the same database peerDao uses,
        // since both come from one session.
        SQLiteDatabase db = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase());
        Cursor cursor = db.rawQuery("select * from message_peer where uid=? and unread=1", new String[]{uid});
        int count = 0;
        if (cursor != null && cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }

    /**
     * 数据库中该用户的所有消息中未读消息数目
     */
    public int countUnreadTotal(String uid) {
        // The business and peer counts come from two separate queries, not one transaction, so a
        // write between them can land in only one count.
        Cursor cursorBusiness = ((SQLiteDatabase) businessDao.getDatabase().getRawDatabase()).rawQuery("select * from message_business where uid=? and unread=1",
                new String[]{uid});
        int countBusiness = 0;
        if (cursorBusiness != null && cursorBusiness.moveToFirst()) {
            countBusiness = cursorBusiness.getCount();
        }
        if (cursorBusiness != null) {
            cursorBusiness.close();
        }
        Cursor cursorPeer = ((SQLiteDatabase) peerDao.getDatabase().getRawDatabase()).rawQuery("select * from message_peer where uid=? and unread=1",
                new String[]{uid});
        int countPeer = 0;
        if (cursorPeer != null && cursorPeer.moveToFirst()) {
            countPeer = cursorPeer.getCount();
        }
        if (cursorPeer != null) {
            cursorPeer.close();
        }
        // For example, 3 unread business rows and 4 unread peer rows return 7.
        return countPeer + countBusiness;
    }

    /**
     * 存储contactsList（联系人）---组信息
     *
     * @param Items    列表数据
     * @param userIdto 当前用户id
     */
    public void saveContactGroups(final List<GroupItem> Items, final String userIdto) {
        // A null or empty list returns early; each call adds rows and removes none, which is done
        // by deleteContactGroups.
        if (Items == null || Items.size() <= 0) {
            return;
        }

        groupDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                ContactGroup tmp;
                for (int i = 0; i < Items.size(); i++) {
                    tmp = new ContactGroup();
                    tmp.setUid(userIdto);
                    tmp.setGroupId(Items.get(i).gid);
                    tmp.setGroupName(Items.get(i).gname);

                    // Every item becomes one new row under userIdto; a duplicate group id in the
                    // list gives a duplicate row.
                    groupDao.insert(tmp);
                }
            }
        });
    }

    /**
     * 插入新的组
     */
    public void insertContactGroup(String gid, String gname, String userIdto) {
        // Adds one group row without checking for an existing row with the same group id.
        ContactGroup tmp = new ContactGroup();
        tmp.setUid(userIdto);
        tmp.setGroupId(gid);
        tmp.setGroupName(gname);
        groupDao.insert(tmp);
    }

    /**
     * 重命名组名
     */
    public void renameContactGroup(String userIdto, String gid, String gname) {
        // Only the group_name of the matching uid and group_id changes; no row matches when the
        // group does not exist.
        SQLiteDatabase db = ((SQLiteDatabase) groupDao.getDatabase().getRawDatabase());
        db.execSQL("update contact_group set group_name=? where uid=? and group_id=?",
                new Object[]{gname, userIdto, gid});
    }

    /**
     * 删除联系人组
     */
    public void deleteContactGroups(String userIdTo) {
        // Holds the lock of the given String object while deleting every group row of that user.
        synchronized (userIdTo) {
            SQLiteDatabase db = ((SQLiteDatabase) groupDao.getDatabase().getRawDatabase());
            db.execSQL("delete  from contact_group where uid=?", new Object[]{userIdTo});
        }
    }

    /**
     * 删除联系人信息
     */
    public void deleteContactInfos(String userIdTo) {
        // Deletes every contact row stored under this user.
        SQLiteDatabase db = ((SQLiteDatabase) contactInfoDao.getDatabase().getRawDatabase());
        db.execSQL("delete  from contact_info where uid=?", new Object[]{userIdTo});
    }

    /**
     * 存储contactsList（联系人）---联系人信息
     */
    public void saveContacts(final List<ContactInfo> userList, final String uidto) {
        // A null or empty list returns early; otherwise all contacts are inserted in one
        // transaction.
        if (userList == null || userList.size() <= 0) {
            return;
        }

        contactInfoDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                com.pelrirex.gd.db.ContactInfo tmp;
                for (int i = 0; i < userList.size(); i++) {
                    tmp = new com.pelrirex.gd.db.ContactInfo();
                    tmp.setUid(uidto);
                    if (!ValueChecker.isEmpty(userList.get(i))) {
                        tmp.setInfoUid(userList.get(i).uid);
                        tmp.setName(userList.get(i).name);
                        tmp.setSex(userList.get(i).sex);
                        tmp.setRelation(userList.get(i).relation);
                        tmp.setPosition(userList.get(i).position);
                        tmp.setCompany(userList.get(i).company);
                        tmp.setAuthFlag(userList.get(i).auth_flag);
                        tmp.setDepartment(userList.get(i).department);
                        tmp.setFromCity(userList.get(i).from_city);
                        tmp.setBusiType(userList.get(i).busi_type);
                        tmp.setCellphone(userList.get(i).cellphone);

                        // Phone numbers are joined with commas and the trailing comma is cut. For
                        // example, ["123", "456"] becomes "123,456", and getContactsData splits
                        // the value on commas again.
                        if (!ValueChecker.isEmpty(userList.get(i).telphone)) {
                            String str = "";
                            for (int j = 0; j < userList.get(i).telphone.size(); j++) {
                                str += userList.get(i).telphone.get(j) + ",";
                            }
                            // An empty list leaves str empty, so TELPHONES is never set. One empty
                            // entry gives "," of length 1, which is skipped too.
                            if (!TextUtils.isEmpty(str) && str.length() > 1) {
                                str = str.substring(0, str.length() - 1);
                                tmp.setTelphones(str);
                            }
                        }

                        // Group ids are stored with the same comma join, for example ["2", "5"]
                        // becomes "2,5".
                        if (!ValueChecker.isEmpty(userList.get(i).group)) {
                            String str = "";
                            for (int j = 0; j < userList.get(i).group.size(); j++) {
                                str += userList.get(i).group.get(j) + ",";
                            }
                            if (!TextUtils.isEmpty(str) && str.length() > 1) {
                                str = str.substring(0, str.length() - 1);
                                tmp.setGroupIds(str);
                            }
                        }

                        // Entries that ValueChecker reports as empty are skipped, so the number of
                        // rows can be lower than userList.size().
                        contactInfoDao.insert(tmp);
                    }
                }
            }
        });
    }

    /**
     * 删除一个联系人
     *
     * @param uidto   当前用户id
     * @param infoUid 联系人id
     */
    public void deleteContactInfo(String uidto, String infoUid) {
        SQLiteDatabase db = ((SQLiteDatabase) contactInfoDao.getDatabase().getRawDatabase());
        // Removes one contact, matched by the owner's uid and the contact's own id.
        db.execSQL("delete from contact_info where uid=? and info_uid=?", new Object[]{uidto, infoUid});
    }

    /**
     * 更新联系人所属的组（以逗号分隔保存）
     *
     * @param uidto    当前用户id
     * @param infoUid  联系人id
     * @param groupIds 组id列表
     */
    public void updateContactInfoGroups(String uidto, String infoUid, List<String> groupIds) {
        // groupIds must not be null, because the loop walks it directly.
        String str = "";
        for (String groupId : groupIds) {
            str += groupId + ",";
        }
        // The trailing comma is cut, so ["3", "8"] becomes "3,8". An empty list leaves "", which
        // clears group_ids to the empty string.
        String joined = !TextUtils.isEmpty(str) && str.length() > 1 ? str.substring(0, str.length() - 1) : str;
        SQLiteDatabase db = ((SQLiteDatabase) contactInfoDao.getDatabase().getRawDatabase());
        db.execSQL("update contact_info set group_ids=? where uid=? and info_uid=?",
                new Object[]{joined, uidto, infoUid});
    }

    /**
     * 该用户是否已保存联系人组
     */
    public boolean hasContactGroups(String uid) {
        SQLiteDatabase db = ((SQLiteDatabase) groupDao.getDatabase().getRawDatabase());
        Cursor cursor = db.rawQuery("select * from contact_group where uid=?", new String[]{uid});
        // The result is true only when moveToFirst finds at least one row.
        boolean hasGroup = true;
        if (cursor.moveToFirst()) {
            if (cursor.getCount() <= 0) {
                hasGroup = false;
            }
        } else {
            hasGroup = false;
        }
        cursor.close();
        return hasGroup;
    }

    /**
     * 取得联系人列表---组信息
     */
    public List<GroupItem> getContactGroups(String uidto) {
        List<GroupItem> list = new ArrayList<GroupItem>();
        SQLiteDatabase db = ((SQLiteDatabase) groupDao.getDatabase().getRawDatabase());
        // Rows come back in SQLite's natural order, because this query has no ORDER BY, unlike
        // getContactsData.
        Cursor cursorGroup = db.rawQuery("select * from contact_group where uid=?", new String[]{uidto});
        GroupItem tmp;
        if (cursorGroup != null) {
            if (cursorGroup.getCount() > 0) {
                if (cursorGroup.moveToFirst()) {
                    do {
                        tmp = new GroupItem();
                        tmp.gid = cursorGroup.getString(cursorGroup.getColumnIndex("GROUP_ID"));
                        tmp.gname = cursorGroup.getString(cursorGroup.getColumnIndex("GROUP_NAME"));
                        list.add(tmp);

                    } while (cursorGroup.moveToNext());
                }
                CommUtil.logInfo("DBHelper", "----------------> cursorGroup.getCount() == " + cursorGroup.getCount());
            } else {
                CommUtil.logInfo("DBHelper", "----------------> cursorGroup.getCount() == 0");
            }
        } else {
            CommUtil.logInfo("DBHelper", "----------------> cursorGroup == null");
        }
        if (cursorGroup != null) {
            cursorGroup.close();
        }

        return list;
    }

    /**
     * 取得联系人列表---组信息及联系人信息
     */
    public ContactsData getContactsData(String uidto) {
        ContactsData returnData = new ContactsData();

        List<GroupItem> listGroup = new ArrayList<>();
        List<ContactInfo> listInfo = new ArrayList<>();

        // Groups are read ordered by group_id ascending, and their cursor is closed before the
        // contacts are queried.
        SQLiteDatabase db1 = ((SQLiteDatabase) groupDao.getDatabase().getRawDatabase());
        Cursor cursorGroup = db1.rawQuery("select * from contact_group where uid=? order by group_id asc",
                new String[]{uidto});

        GroupItem tmpgroup;
        if (cursorGroup != null) {
            if (cursorGroup.getCount() > 0) {
                if (cursorGroup.moveToFirst()) {
                    do {
                        tmpgroup = new GroupItem();
                        tmpgroup.gid = cursorGroup.getString(cursorGroup.getColumnIndex("GROUP_ID"));
                        tmpgroup.gname = cursorGroup.getString(cursorGroup.getColumnIndex("GROUP_NAME"));
                        listGroup.add(tmpgroup);

                    } while (cursorGroup.moveToNext());
                }
                CommUtil.logInfo("DBHelper", "----------------> cursorGroup.getCount() == " + cursorGroup.getCount());
            } else {
                CommUtil.logInfo("DBHelper", "----------------> cursorGroup.getCount() == 0");
            }
        } else {
            CommUtil.logInfo("DBHelper", "----------------> cursorGroup == null");
        }
        if (cursorGroup != null) {
            cursorGroup.close();
        }

        SQLiteDatabase db = ((SQLiteDatabase) contactInfoDao.getDatabase().getRawDatabase());
        // All contacts of the user are read with no ordering.
        Cursor cursorInfo = db.rawQuery("select * from contact_info where uid=?", new String[]{uidto});
        ContactInfo tmpinfo;
        String temphonestr = "";
        String groupstr = "";
        String[] telphones;
        String[] groupids;
        if (cursorInfo != null) {
            if (cursorInfo.getCount() > 0) {
                if (cursorInfo.moveToFirst()) {
                    do {
                        tmpinfo = new ContactInfo();
                        tmpinfo.uid = cursorInfo.getString(cursorInfo.getColumnIndex("INFO_UID"));
                        tmpinfo.name = cursorInfo.getString(cursorInfo.getColumnIndex("NAME"));
                        CommUtil.logInfo("DBHelper", "----------------> item.name == " + tmpinfo.name);
                        tmpinfo.sex = cursorInfo.getString(cursorInfo.getColumnIndex("SEX"));
                        tmpinfo.relation = cursorInfo.getString(cursorInfo.getColumnIndex("RELATION"));
                        tmpinfo.position = cursorInfo.getString(cursorInfo.getColumnIndex("POSITION"));
                        tmpinfo.company = cursorInfo.getString(cursorInfo.getColumnIndex("COMPANY"));
                        tmpinfo.auth_flag = cursorInfo.getString(cursorInfo.getColumnIndex("AUTH_FLAG"));
                        tmpinfo.department = cursorInfo.getString(cursorInfo.getColumnIndex("DEPARTMENT"));
                        tmpinfo.from_city = cursorInfo.getString(cursorInfo.getColumnIndex("FROM_CITY"));
                        tmpinfo.busi_type = cursorInfo.getString(cursorInfo.getColumnIndex("BUSI_TYPE"));
                        tmpinfo.cellphone = cursorInfo.getString(cursorInfo.getColumnIndex("CELLPHONE"));
                        temphonestr = cursorInfo.getString(cursorInfo.getColumnIndex("TELPHONES"));
                        groupstr = cursorInfo.getString(cursorInfo.getColumnIndex("GROUP_IDS"));

                        // Both arrays are reset for each row, so an empty column gives an empty
                        // list instead of the previous row's values.
                        telphones = new String[0];
                        groupids = new String[0];
                        // A stored "123,456" splits into two numbers; String.split drops trailing
                        // empty pieces, so "123," gives one.
                        if (!TextUtils.isEmpty(temphonestr)) {
                            telphones = temphonestr.split(",");
                        }
                        if (!TextUtils.isEmpty(groupstr)) {
                            groupids = groupstr.split(",");
                        }
                        tmpinfo.telphone = new ArrayList<String>();
                        tmpinfo.group = new ArrayList<String>();
                        for (int i = 0; i < telphones.length; i++) {
                            tmpinfo.telphone.add(telphones[i]);
                        }
                        for (int i = 0; i < groupids.length; i++) {
                            tmpinfo.group.add(groupids[i]);
                        }
                        listInfo.add(tmpinfo);

                    } while (cursorInfo.moveToNext());
                }
                CommUtil.logInfo("DBHelper", "----------------> cursorInfo.getCount() == " + cursorInfo.getCount());
            } else {
                CommUtil.logInfo("DBHelper", "----------------> cursorInfo.getCount() == 0");
            }
        } else {
            CommUtil.logInfo("DBHelper", "----------------> cursorInfo == null");
        }
        if (cursorInfo != null) {
            cursorInfo.close();
        }

        // Fresh lists are built here, so the result never shares the working lists with the
        // caller.
        returnData.groupinfo = new ArrayList<GroupItem>();
        returnData.list = new ArrayList<ContactInfo>();
        returnData.groupinfo.addAll(listGroup);
        returnData.list.addAll(listInfo);

        CommUtil.logInfo("DBHelper", "----------------> cursorInfo.getCount() == " + returnData.list.size());

        return returnData;
    }

    /**
     * 存储contactsList（联系人）---消息信息
     */
    public void saveContactNotices(final List<MessageNotice> noticelist, final String idto) {
        // The whole save is skipped when idto is empty or the list is null or empty; there is no
        // callback in either case.
        if (!TextUtils.isEmpty(idto) && noticelist != null && noticelist.size() > 0) {
            contactNoticeDao.getSession().runInTx(new Runnable() {
                @Override
                public void run() {
                    ContactNotice tmp;
                    for (MessageNotice notice : noticelist) {
                        tmp = new ContactNotice();
                        tmp.setUid(idto);
                        // Each notice becomes a new row in one transaction, with no check for an
                        // existing msg_id.
                        tmp.setMsgId(notice.id);
                        tmp.setPid(notice.pid);
                        tmp.setTime(notice.time);
                        tmp.setClass1(notice.t1);
                        tmp.setClass2(notice.t2);
                        tmp.setContent(notice.ct);
                        // The value notice.st fills both STAT_LOCAL and STAT_ONLINE, so both start out equal.
                        tmp.setStatLocal(notice.st);
                        tmp.setStatOnline(notice.st);
                        tmp.setTitle(notice.t);

                        contactNoticeDao.insert(tmp);
                    }
                }
            });

        }
    }

    /**
     * 将通知的本地状态标记为已读
     */
    public void markNoticeReadLocal(String idto, String msg_id) {
        if (!TextUtils.isEmpty(idto)) {
            // The ISREAD constant is written straight into the SQL text, while the uid and msg_id
            // are bound arguments. An empty idto skips the update.
            String sql = "update contact_notice set stat_local=" + MessageNotice.ISREAD + " where uid=? and msg_id=?";
            SQLiteDatabase db = ((SQLiteDatabase) contactNoticeDao.getDatabase().getRawDatabase());
            db.execSQL(sql, new Object[]{idto, msg_id});
        }
    }

    /**
     * 将通知的云端状态标记为已读
     */
    public void markNoticeReadOnline(String idto, String msg_id) {
        if (!TextUtils.isEmpty(idto)) {
            // Same update as markNoticeReadLocal, but on stat_online, so the two status columns
            // can differ after a read.
            String sql = "update contact_notice set stat_online=" + MessageNotice.ISREAD + " where uid=? and msg_id=?";
            SQLiteDatabase db = ((SQLiteDatabase) contactNoticeDao.getDatabase().getRawDatabase());
            db.execSQL(sql, new Object[]{idto, msg_id});
        }
    }

    /**
     * 取得联系人通知列表，按时间倒序
     */
    public List<MessageNotice> getContactNotices(String uidto) {
        // Returns null for an empty uid but an empty list when no notices match.
        if (TextUtils.isEmpty(uidto)) {
            return null;
        }

        List<MessageNotice> list = new ArrayList<MessageNotice>();
        SQLiteDatabase db = ((SQLiteDatabase) contactNoticeDao.getDatabase().getRawDatabase());
        // Only notices whose class1 is "1" or "contact" are returned, newest time first.
        Cursor cursor = db.rawQuery("select * from contact_notice where uid=? and (class1=? or class1=?) order by time desc",
                new String[]{uidto, "1", "contact"});

        MessageNotice item;

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        item = new MessageNotice();
                        item.user_id = cursor.getString(cursor.getColumnIndex("UID"));
                        item.id = cursor.getString(cursor.getColumnIndex("MSG_ID"));
                        item.pid = cursor.getString(cursor.getColumnIndex("PID"));
                        item.time = cursor.getString(cursor.getColumnIndex("TIME"));
                        item.t1 = cursor.getString(cursor.getColumnIndex("CLASS1"));
                        item.t2 = cursor.getString(cursor.getColumnIndex("CLASS2"));
                        item.ct = cursor.getString(cursor.getColumnIndex("CONTENT"));
                        // st is read from STAT_ONLINE, while the local status goes to stat_local,
                        // so callers can tell the two apart.
                        item.st = cursor.getString(cursor.getColumnIndex("STAT_ONLINE"));
                        item.stat_local = cursor.getString(cursor.getColumnIndex("STAT_LOCAL"));
                        item.t = cursor.getString(cursor.getColumnIndex("TITLE"));

                        list.add(item);

                    } while (cursor.moveToNext());
                }
                CommUtil.logInfo("DBHelper", "getContactNoticeList() ---------> cursor.getCount() == " + cursor.getCount());
            } else {
                CommUtil.logInfo("DBHelper", "getContactNoticeList() ---------> cursor.getCount() == 0");
            }
        } else {
            CommUtil.logInfo("DBHelper", "getContactNoticeList() ---------> cursor == null");
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;

    }

    /**
     * Called once at the end of saveBusinessMessages or savePeerMessages, inside their transaction
     * and on the thread that ran it.
     */
    public interface CountCallback {

        void onCountChanged(UnreadCounts counts);

        /**
         * A new object is built for each callback; each save fills only its own unread field and
         * leaves the other at 0.
         */
        class UnreadCounts {
            /**
             * Unread business rows for the user across the whole table at the time of the save.
             */
            public int businessUnread;
            /**
             * Unread peer rows for the user across the whole table at the time of the save.
             */
            public int peerUnread;
            /**
             * The size of the list passed to the save, including entries that were skipped.
             */
            public long total;
            /**
             * The SQLite row id of the last row inserted by the save, or 0 when no row was
             * inserted.
             */
            public long lastId;
        }

    }
}
