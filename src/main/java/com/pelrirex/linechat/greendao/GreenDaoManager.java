/*
 * Stores and reads chat messages, conversation rows and user records in one local SQLite database,
 * through GreenDao DAOs and a few raw SQL statements. A single instance, created by getInstance,
 * holds the open helper. Every method builds a fresh DaoMaster and DaoSession over the helper's
 * readable or writable database, so no session or entity cache is shared between calls. Messages
 * saved through insertChatToDb get a composite cid, the user's uid plus the other party's id, and
 * their media list stored as JSON; the readers map cursor columns back into ChatInfo and parse
 * that JSON into LineChatMedia lists. Conversation rows hold the latest message as JSON and an
 * unread counter that other methods increment, reset and sum.
 */
package com.pelrirex.linechat.greendao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.ui.model.LineChatMedia;
import com.pelrirex.linechat.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * GreenDao管理工具类
 */
public class GreenDaoManager {

    /**
     * Volatile, so a thread that passes the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private volatile static GreenDaoManager instance;

    private DaoMaster.DevOpenHelper devOpenHelper;

    private Logger mLog = new Logger(GreenDaoManager.class);

    public GreenDaoManager(Context context) {
        // The application context is kept instead of the caller's, so the long-lived singleton
        // never holds on to an Activity.
        devOpenHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "line_chat_db", null);
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static GreenDaoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager(context);
                }
            }
        }
        return instance;
    }

    /** 获取可读数据库 */
    private SQLiteDatabase getReadDatabase() {
        // SQLiteOpenHelper keeps the database open after the first call, so repeated calls here
        // and in getWriteDatabase reuse one connection.
        return devOpenHelper.getReadableDatabase();
    }

    /** 获取可写数据库 */
    private SQLiteDatabase getWriteDatabase() {
        return devOpenHelper.getWritableDatabase();
    }

    /**处理存入的数据*/
    private ChatInfo dealInsertChatInfo(ChatInfo info, String uid) {


        // The composite cid is uid plus the other party's id: with uid "u1", tid "u1" and fid "k9"
        // the cid is "u1k9"; with tid "k9" and fid "u1" it is also "u1k9", so both directions of
        // one chat share a cid.
        if (uid.equals(info.getTid())) {
            info.setCid(uid + info.getFid());
        } else {
            info.setCid(uid + info.getTid());
        }
        info.setUid(uid);
        // The media list is kept as a JSON string column; getChatListByCidId, getChatList and
        // getLatestChatListByCids parse it back with a List<LineChatMedia> type token.
        info.setChatMedia(new Gson().toJson(info.getMedia()));
        return info;
    }

    /**
     * 存储聊天知识到数据库
     * @param info 聊天内容
     * @param uid 登录用户uid
     */
    public void insertChatToDb(ChatInfo info, String uid) {
        // Null info or empty uid writes nothing, which also keeps dealInsertChatInfo from calling
        // equals on a null uid.
        if (info == null || TextUtils.isEmpty(uid)) {
            return;
        }
        DaoMaster master = new DaoMaster(getWriteDatabase());
        DaoSession session = master.newSession();
        ChatInfoDao infoDao = session.getChatInfoDao();
        infoDao.insertInTx(dealInsertChatInfo(info, uid));
    }

    /**
     * 插入或更新数据信息
     * @param info 待存储的信息
     * @param uid 聊天用户
     */
    public void insertOrUpdateChatInfo(ChatInfo info, String uid) {
        if (info == null) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ChatInfoDao chatInfoDao = new DaoMaster(getWriteDatabase()).newSession().getChatInfoDao();
        // Existing rows are matched by the message id and the owning uid, so the same message id
        // stored under two users stays separate.
        List<ChatInfo> infos = chatInfoDao.queryRaw(" WHERE T.id=? AND T.uid=?", info.getId(), uid);
        if (infos == null || infos.isEmpty()) {
            insertChatToDb(info, uid);
        } else {
            // Only a flag on the stored row changes: is_read when the incoming message has a local
            // id, st_local otherwise; its text, date and other columns keep their stored values.
            for (ChatInfo chatInfo : infos) {
                //是否已读
                if (!TextUtils.isEmpty(info.getId_local())) {
                    chatInfo.setIs_read("1");
                } else {
                    chatInfo.setSt_local("1");
                }
            }
            chatInfoDao.updateInTx(infos);
        }
    }

    /**
     * 保存信息数据到数据库
     * @param infos 信息数据集合
     * @param uid 用户uid
     */
    public void insertOrUpdateChatInfo(List<ChatInfo> infos, String uid) {
        if (infos == null || infos.isEmpty() || TextUtils.isEmpty(uid)) {
            return;
        }
        //倒序插入
        for (int i = infos.size() - 1; i > -1; i--) {
            // Walking from the last index, a list [A, B, C] is stored in the order C, B, A.
            ChatInfo chatInfo = infos.get(i);
            insertOrUpdateChatInfo(chatInfo, uid);
        }
    }

    /**
     * 通过对话列表的内容更新聊天记录
     * @param conversations 对话列表实体类
     * @param uid 当前用户登录的uid
     */
    public void insertOrUpdateChatInfoByConversations(List<ConversationListInfo> conversations, String uid) {
        if (conversations == null || conversations.isEmpty() || TextUtils.isEmpty(uid)) {
            return;
        }
        for (ConversationListInfo info : conversations) {
            // Each conversation contributes only its latest message; a null latest is dropped by
            // the null check in the single-item method.
            insertOrUpdateChatInfo(info.getLatest(), uid);
        }
    }

    /**清除所有数据*/
    public void deleteAllChat() {
        DaoSession session = new DaoMaster(getWriteDatabase()).newSession();
        // No uid filter, so the messages of every user on the device are removed.
        session.getChatInfoDao().deleteAll();
    }

    /**
     * 根据用户id和消息id更新阅读状态
     * @param chatId 消息id
     * @param isRead 阅读状态
     * @param uid 用户id
     */
    public void updateChatInfoReadStatus(String chatId, String isRead, String uid) {
        if (!TextUtils.isEmpty(chatId)) {
            SQLiteDatabase database = getWriteDatabase();
            // chatId is compared with the composite cid column, so it must be in the
            // uid-plus-other-party form built by dealInsertChatInfo; with an empty chatId nothing
            // runs.
            database.execSQL("UPDATE chat SET is_read=? WHERE cid=? AND uid=? ", new Object[]{isRead, chatId, uid});
        }
    }

    /**
     * 根据用户消息id及uid对当前消息进行替换
     * @param chatInfo 实体类
     */
    public void updateChatInfoByUid(ChatInfo chatInfo) {
        StringBuffer sql = new StringBuffer();
        // A row sent locally is found by its local id, uid and date, then gets the server id, the
        // new status flags and an emptied id_local.
        sql.append(" UPDATE chat SET is_read=?,st_local=?,id=?,id_local=\"\" WHERE ");
        sql.append(" id_local=? AND uid=? AND date=? ");
        SQLiteDatabase database = getWriteDatabase();

        // The argument order follows the placeholders: three SET values first, then the three
        // WHERE values.
        Object[] args = new Object[]{chatInfo.getIs_read(), chatInfo.getSt_local(), chatInfo.getId(), chatInfo.getId_local(), chatInfo.getUid(), chatInfo.getDate()};
        database.execSQL(sql.toString(), args);
    }

    /**
     * 通过用户id查询聊天列表
     * @param uid 用户id
     * @return 客服对应的对话记录
     */
    public List<ConversationListInfo> queryConversationFromDb(String cid, String uid) {
        if (TextUtils.isEmpty(cid) || TextUtils.isEmpty(uid)) {
            // Returns null, not an empty list, for empty input; insertOrUpdateConversation treats
            // that null as no existing row.
            return null;
        }
        DaoMaster master = new DaoMaster(getReadDatabase());
        DaoSession session = master.newSession();
        ConversationListInfoDao infoDao = session.getConversationListInfoDao();
        return infoDao.queryRaw(" WHERE T.cid=? AND T.uid=? ", cid, uid);
    }

    /**
     * 通过用户id查询聊天列表
     * @param uid 用户id
     * @return 客服对话记录
     */
    public List<ConversationListInfo> queryConversationFormDb(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        DaoMaster master = new DaoMaster(getReadDatabase());
        DaoSession session = master.newSession();
        ConversationListInfoDao infoDao = session.getConversationListInfoDao();

        // All conversations of one user, newest date first; deleteConversationById uses this list
        // as the set to delete.
        return infoDao.queryRaw(" WHERE T.uid=? ORDER BY date DESC", uid);
    }

    /**
     * 根据用户uid保存聊天列表到数据库
     * @param listInfos 聊天列表
     * @param uid 用户id
     */
    public void insertOrUpdateConversations(List<ConversationListInfo> listInfos, String uid) {
        if (listInfos != null && !listInfos.isEmpty() && !TextUtils.isEmpty(uid)) {
            for (ConversationListInfo info : listInfos) {
                // uid and the JSON of latest are set on the item before the upsert. The insert path
                // stores them; the update path copies the counts, the date and the latest JSON.
                info.setUid(uid);
                info.setChatInfo(new Gson().toJson(info.getLatest()));
                insertOrUpdateConversation(info, uid);
            }
        }
    }

    /**
     * 插入或更新客服
     * @param info 待更新的客服信息
     * @param uid 用户uid
     */
    public void insertOrUpdateConversation(ConversationListInfo info, String uid) {
        if (info == null || TextUtils.isEmpty(uid)) {
            return;
        }
        // Lookup by cid and uid; an empty cid makes this null and the item is inserted as a new
        // row.
        List<ConversationListInfo> conversationListInfos = queryConversationFromDb(info.getCid(), uid);
        ConversationListInfoDao conversationListInfoDao = new DaoMaster(getWriteDatabase()).newSession().getConversationListInfoDao();
        if (conversationListInfos == null || conversationListInfos.isEmpty()) {
            conversationListInfoDao.insert(info);
        } else {
            // Only the counts, date and latest-message JSON are copied onto the stored rows; other
            // columns of the incoming item are ignored.
            for (ConversationListInfo conversationListInfo : conversationListInfos) {
                conversationListInfo.setTotal_count(info.getTotal_count());
                conversationListInfo.setUnread_count(info.getUnread_count());
                conversationListInfo.setDate(info.getDate());
                conversationListInfo.setChatInfo(info.getChatInfo());
            }
            conversationListInfoDao.updateInTx(conversationListInfos);
        }
    }

    /**
     * 插入或更新对话列表的最新内容（主要用作把发送的文字信息存入本地库）
     * @param chatInfo 聊天内容
     * @param uid 用户id
     */
    public void updateConversationToDb(ChatInfo chatInfo, String uid) {
        if (chatInfo == null) {
            return;
        }
        //更新发送信息入库
        SQLiteDatabase database = getWriteDatabase();
        // The message's fid is used as the conversation cid. The subquery reads the current
        // unread_count and adds one, so a value of 3 becomes 4; if no row has that cid and uid,
        // nothing is updated.
        database.execSQL("UPDATE conversations SET latest=?, unread_count=(SELECT unread_count FROM conversations WHERE cid=? AND uid=?)+1 WHERE cid=? AND uid=?", new Object[]{new Gson().toJson(chatInfo), chatInfo.getFid(), uid, chatInfo.getFid(), uid});
    }

    /**
     * 修改客服节点的未读消息数
     * @param cid 客服节点标识
     * @param uid 用户id
     */
    public void updateConversationUnreadCount(String cid, String uid) {
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        //未读数清零
        SQLiteDatabase database = getWriteDatabase();
        String sql = "UPDATE conversations SET unread_count=0 WHERE cid=? AND uid=? ";
        // Clears unread for one conversation of one user; queryConversationUnReadCount later sums
        // these values.
        database.execSQL(sql, new Object[]{cid, uid});
    }

    /**
     * 删除所有的客服列表
     */
    public void deleteAllConversation() {
        DaoSession session = new DaoMaster(getWriteDatabase()).newSession();
        session.getConversationListInfoDao().deleteAll();
    }

    /**
     * 删除uid对应的所有客服
     * @param uid 用户uid
     */
    public void deleteConversationById(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        DaoMaster master = new DaoMaster(getWriteDatabase());
        DaoSession session = master.newSession();
        ConversationListInfoDao infoDao = session.getConversationListInfoDao();
        // uid is checked first, so the query below returns a list rather than null before it is
        // passed to deleteInTx.
        infoDao.deleteInTx(queryConversationFormDb(uid));
    }

    /**
     * 根据用户id 和 标识分页查询聊天信息
     * @param cid 客服标识
     * @return 20条以内的聊天内容
     */
    public List<ChatInfo> getChatListByCidId(String cid, String uid, int page) {
        List<ChatInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(cid)) {
            // Empty cid or uid yields an empty list, never null.
            return list;
        }
        if (TextUtils.isEmpty(uid)) {
            return list;
        }
        // cid is matched against fid or tid, the other party's id, not the composite cid column.
        // Pages hold 20 rows newest first: page 0 is offset 0, page 2 is offset 40, so rows 41 to
        // 60.
        String sql = "SELECT * FROM chat WHERE uid=? AND (fid=? or tid=?) ORDER BY date DESC,number DESC LIMIT 20 OFFSET " + 20 * page;
        mLog.d("获取会话列表 sql语句：" + sql);
        SQLiteDatabase database = getReadDatabase();
        String[] uids = {uid, cid, cid};
        Cursor cursor = database.rawQuery(sql, uids);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ChatInfo info = new ChatInfo();
                info.setNumber(cursor.getLong(cursor.getColumnIndex("number")));
                info.setId(cursor.getString(cursor.getColumnIndex("id")));
                info.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                info.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                info.setFt(cursor.getString(cursor.getColumnIndex("ft")));
                info.setTid(cursor.getString(cursor.getColumnIndex("tid")));
                info.setTt(cursor.getString(cursor.getColumnIndex("tt")));
                info.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                info.setText(cursor.getString(cursor.getColumnIndex("text")));
                info.setDate(cursor.getString(cursor.getColumnIndex("date")));
                info.setIs_outgoing(cursor.getInt(cursor.getColumnIndex("is_outgoing")));
                info.setId_local(cursor.getString(cursor.getColumnIndex("id_local")));
                info.setIs_read(cursor.getString(cursor.getColumnIndex("is_read")));
                info.setSt_local(cursor.getString(cursor.getColumnIndex("st_local")));

                String chatMedia = cursor.getString(cursor.getColumnIndex("media"));
                info.setChatMedia(chatMedia);
                // Rows with no media keep a null media list instead of being passed to Gson.
                if(!TextUtils.isEmpty(chatMedia)) {
                    Type type = new TypeToken<List<LineChatMedia>>(){}.getType();
                    String strMedia = chatMedia;
                    info.setMedia(new Gson().fromJson(strMedia, type));
                }

                list.add(info);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once every row has been copied into a ChatInfo.
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * 通过 cid 和 uid 获取某一客服的消息总数
     * @param cid 客服标识
     * @param uid 用户标识
     * @return 消息数量
     */
    public int getChatInfoCount(String cid, String uid) {
        if (TextUtils.isEmpty(cid) && TextUtils.isEmpty(uid)) {
            return 0;
        } else {
            DaoMaster master = new DaoMaster(getReadDatabase());
            DaoSession session = master.newSession();
            ChatInfoDao chatInfoDao = session.getChatInfoDao();
            // The count is the size of the loaded entity list, so every matching message is read
            // into memory to count it.
            List<ChatInfo> infos = chatInfoDao.queryRaw(" WHERE T.uid=? AND (T.fid=? or T.tid=?)", uid, cid, cid);
            if (null == infos || infos.isEmpty()) {
                return 0;
            } else {
                return infos.size();
            }
        }
    }

    /**
     * 根据用户uid显示聊天记录（倒序）
     * @param uid 用户uid
     * @return 聊天记录集合
     */
    public List<ChatInfo> getChatList(String uid) {
        List<ChatInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(uid)) {
            return list;
        }

        SQLiteDatabase database = getReadDatabase();
        String[] uids = {uid};
        // With max(date) in the select list, SQLite takes the other bare columns from the row with
        // the greatest date in each cid group, giving one newest message per conversation, then
        // orders those by date.
        Cursor cursor = database.rawQuery("SELECT number,fid,tid,id,id_local,cid,is_read,st_local,text,media,max(date),date FROM chat WHERE uid=? GROUP BY cid ORDER BY date DESC", uids);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ChatInfo info = new ChatInfo();
                info.setNumber(cursor.getLong(cursor.getColumnIndex("number")));
                info.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                info.setTid(cursor.getString(cursor.getColumnIndex("tid")));
                info.setId(cursor.getString(cursor.getColumnIndex("id")));
                info.setId_local(cursor.getString(cursor.getColumnIndex("id_local")));
                info.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                info.setIs_read(cursor.getString(cursor.getColumnIndex("is_read")));
                info.setSt_local(cursor.getString(cursor.getColumnIndex("st_local")));
                // ft, tt, uid and is_outgoing are not selected, so those fields stay at their
                // ChatInfo defaults here.
                info.setText(cursor.getString(cursor.getColumnIndex("text")));

                String chatMedia = cursor.getString(cursor.getColumnIndex("media"));
                info.setChatMedia(chatMedia);

                // Unlike the other readers, the media JSON is parsed without an empty check first.
                Type type = new TypeToken<List<LineChatMedia>>(){}.getType();
                info.setMedia(new Gson().fromJson(chatMedia, type));

                info.setDate(cursor.getString(cursor.getColumnIndex("date")));

                list.add(info);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return list;
    }


    /**
     * 获取当前用户所有聊天列表的最新信息
     * @param uid 用户id
     * @param conversations 客服标识列表
     * @return 最新信息列表
     */
    public List<ChatInfo> getLatestChatListByCids(String uid, List<ConversationListInfo> conversations) {
        List<ChatInfo> chatList = new ArrayList<>();
        if (TextUtils.isEmpty(uid) || null == conversations || conversations.isEmpty()) {
            return chatList;
        }
        // For each conversation every matching message is read, not only the newest; the result is
        // the conversations' message blocks in input order, each block newest first.
        for (ConversationListInfo info : conversations) {
            String sql = "SELECT * FROM chat WHERE uid=? AND (fid=? or tid=?) ORDER BY date DESC, number DESC";//获取当前聊天的新消息
            SQLiteDatabase database = getReadDatabase();
            String[] uids = {uid, info.getCid(), info.getCid()};
            Cursor cursor = database.rawQuery(sql, uids);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatInfo chatInfo = new ChatInfo();
                    chatInfo.setNumber(cursor.getLong(cursor.getColumnIndex("number")));
                    chatInfo.setId(cursor.getString(cursor.getColumnIndex("id")));
                    chatInfo.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                    chatInfo.setFid(cursor.getString(cursor.getColumnIndex("fid")));
                    chatInfo.setFt(cursor.getString(cursor.getColumnIndex("ft")));
                    chatInfo.setTid(cursor.getString(cursor.getColumnIndex("tid")));
                    chatInfo.setTt(cursor.getString(cursor.getColumnIndex("tt")));
                    chatInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    chatInfo.setDate(cursor.getString(cursor.getColumnIndex("date")));
                    chatInfo.setIs_outgoing(cursor.getInt(cursor.getColumnIndex("is_outgoing")));
                    chatInfo.setId_local(cursor.getString(cursor.getColumnIndex("id_local")));
                    chatInfo.setIs_read(cursor.getString(cursor.getColumnIndex("is_read")));
                    chatInfo.setSt_local(cursor.getString(cursor.getColumnIndex("st_local")));

                    String chatMedia = cursor.getString(cursor.getColumnIndex("media"));
                    chatInfo.setChatMedia(chatMedia);
                    if(!TextUtils.isEmpty(chatMedia)) {
                        List<LineChatMedia> listMedia = fromToJson(chatMedia);
                        chatInfo.setMedia(listMedia);
                    }

                    chatList.add(chatInfo);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatList;
    }

    /**
     * Always parses a List<LineChatMedia>; T is only inferred from the assignment target, so a
     * caller expecting another type would get a ClassCastException at that assignment.
     */
    private <T> T fromToJson(String json) {
        Type type = new TypeToken<List<LineChatMedia>>(){}.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * 根据uid和cid获取最近的聊天记录
     * @param cid 客服标识
     * @param uid 用户id
     * @return 客服的聊天内容
     */
    public ChatInfo getRecentChatInfoByCidAndUid(String cid, String uid) {
        ChatInfo info = null;
        if(TextUtils.isEmpty(cid) || TextUtils.isEmpty(uid)) {
            return info;
        }
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession session = daoMaster.newSession();
        ChatInfoDao chatInfoDao = session.getChatInfoDao();
        // Rows come newest first by date, then number, so the row taken is the latest message.
        List<ChatInfo> infos = chatInfoDao.queryRaw(" WHERE T.cid=? AND T.uid=? ORDER BY T.date DESC, T.number DESC",  cid, uid);
        if(infos != null && !infos.isEmpty()) {
            info = infos.get(0);
        }
        return info;
    }

    /**
     * 保存用户信息
     * @param infos 用户信息集合
     */
    public void insertOrUpdateUserInfos(List<UserInfo> infos) {
        if(infos == null || infos.isEmpty()) {
            return;
        }

        for(UserInfo info : infos) {
            // Each user is upserted separately, each insert or update in its own transaction.
            insertOrUpdateUserInfo(info);
        }
    }

    /**
     * 更新用户信息
     * @param userInfo 用户信息实体类
     */
    private void insertOrUpdateUserInfo(UserInfo userInfo) {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession session = daoMaster.newSession();
        UserInfoDao userInfoDao = session.getUserInfoDao();

        // type is derived from userType before the lookup so the (uid, type) key matches the value
        // stored on insert.
        userInfo.setType(String.valueOf(userInfo.getUserType()));
        List<UserInfo> infos = userInfoDao.queryRaw(" WHERE T.uid=? AND T.type=? ",  userInfo.getUid(), userInfo.getType());

        if(infos == null || infos.isEmpty()) {
            userInfoDao.insertInTx(userInfo);
        } else {
            // An existing record keeps all its columns except name and avatar, which take the new
            // values.
            for(UserInfo info : infos) {
                info.setName(userInfo.getName());
                info.setAvatar(userInfo.getAvatar());
            }
            userInfoDao.updateInTx(infos);
        }
    }

    /**
     * 通过uid和type获取用户相关信息
     * @param uid 用户id
     * @param type 用户类型
     * @return 用户实体类
     */
    public UserInfo getUserInfo(String uid, String type) {
        UserInfo userInfo = null;
        if(TextUtils.isEmpty(uid) || TextUtils.isEmpty(type)) {
            return userInfo;
        }
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession session = daoMaster.newSession();
        UserInfoDao userInfoDao = session.getUserInfoDao();
        List<UserInfo> infos = userInfoDao.queryRaw(" WHERE T.uid=? AND T.type=? ",  uid, type);
        if(infos != null && !infos.isEmpty()) {
            // If several rows share uid and type, the first one returned is used.
            userInfo = infos.get(0);
        }
        return userInfo;
    }

    /**
     * 查询当前未读信息总数
     * @return 未读数量
     */
    public int queryConversationUnReadCount() {
        Cursor cursor = null;
        int uCount = 0;
        try {
            // SUM runs over every row of every uid and yields one row, so the loop reads a single
            // value; any exception is logged and 0 is returned.
            cursor = getReadDatabase().rawQuery("SELECT SUM(unread_count) FROM conversations", null);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    uCount = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            mLog.e("queryConversationUnReadCount: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uCount;
    }
}
