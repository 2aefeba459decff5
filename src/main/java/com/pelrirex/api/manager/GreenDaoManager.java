/*
 * Stores and reads the app's local records (contacts, contact groups, several kinds of messages,
 * pinned items, peer entries and contact relations) in one SQLite database through greenDAO. Each
 * public method opens the database from the shared helper, builds a fresh DaoMaster and
 * DaoSession, takes one table's DAO and runs a single query, insert, update or delete, so no
 * session or identity cache outlives a call. Before writing, private format helpers change the
 * passed entities in place: they stamp user_id with the signed-in user's uid, flatten list fields
 * into comma-joined strings, or turn an extra object into JSON. Matching format-query helpers
 * rebuild those lists and objects after reading.
 */
package com.pelrirex.api.manager;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelrirex.api.greendao.ContactGroupDao;
import com.pelrirex.api.greendao.ContactInfoDao;
import com.pelrirex.api.greendao.DaoMaster;
import com.pelrirex.api.greendao.DaoSession;
import com.pelrirex.api.greendao.MessageBusinessDao;
import com.pelrirex.api.greendao.MessageNoticeDao;
import com.pelrirex.api.greendao.MessageSmsDao;
import com.pelrirex.api.greendao.MessageTopDao;
import com.pelrirex.api.greendao.NimContactRelateDao;
import com.pelrirex.api.greendao.PeerNewInfoDao;
import com.pelrirex.api.greendao.ZaoBaoInfoDao;
import com.pelrirex.api.manager.model.MessageExtra;
import com.pelrirex.api.manager.model.db.ContactGroup;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.MessageSms;
import com.pelrirex.api.manager.model.db.MessageTop;
import com.pelrirex.api.manager.model.db.NimContactRelate;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.db.ZaoBaoInfo;
import com.pelrirex.network.utils.AppContext;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * GreenDao 数据库操作
 */
public class GreenDaoManager {

    /**
     * Single shared instance; volatile so that a thread seeing it non-null in getInstance also
     * sees the fully constructed object.
     */
    private volatile static GreenDaoManager instance;

    /**
     * Built once with the instance, so all reads and writes share this helper and its database
     * file; it takes the application context at construction, so AppContext must already hold a
     * context before the first getInstance call.
     */
    private DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(AppContext.getContext(), "gr_dao_db", null);

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two racing first callers from each creating one.
     */
    public static GreenDaoManager getInstance() {
        if (instance == null) {
            synchronized (GreenDaoManager.class) {
                if (instance == null) {
                    instance = new GreenDaoManager();
                }
            }
        }
        return instance;
    }


    /**
     * Query methods open the database through this readable handle from the shared helper.
     */
    private SQLiteDatabase getReadDatabase()
    {
        return devOpenHelper.getReadableDatabase();
    }

    /**
     * Insert, update and delete methods open the database through this writable handle from the
     * shared helper.
     */
    private SQLiteDatabase getWriteDatabase()
    {
        return devOpenHelper.getWritableDatabase();
    }

    /**
     * Joins list items with commas, so ["a","b"] becomes "a,b"; its callers only pass lists they
     * have already checked to be non-null and non-empty.
     */
    private String listToString(List<String> list)
    {
        String result = "";
        if (list == null && list.isEmpty()) {
            return result;
        }
        result = TextUtils.join(",", list);
        return result;
    }

    /**
     * Inverse of listToString: "a,b" becomes ["a","b"], and null or empty text gives an empty
     * list. An item that itself held a comma comes back split in two, and String.split drops
     * trailing empty pieces, so "a,," yields just ["a"].
     */
    private List<String> stringToList(String string)
    {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(string)) {
            return list;
        }
        String[] array = string.split(",");
        for (String each:array) {
            list.add(each);
        }
        return list;
    }

    // 通讯录 start
    private ContactInfo formatContactInfo(ContactInfo info)
    {
        // Prepares a contact for storage by copying the telphone and group lists into their string
        // columns. A null or empty list leaves the matching string field as it was, so passing an
        // empty list cannot clear a stored value. The object is changed in place and the same
        // reference is returned.
        if (info.getTelphone() != null && !info.getTelphone().isEmpty()) {
            info.set_telphone(listToString(info.getTelphone()));
        }

        if (info.getGroup() != null && !info.getGroup().isEmpty()) {
            info.set_group(listToString(info.getGroup()));
        }

        // Each stored contact is keyed to the signed-in user's uid from UserManager, overwriting
        // any user_id the caller set; this needs a current user to be available.
        info.setUser_id(UserManager.getInstance().getUser().uid);//使用当前用户的uid做为key

        return info;
    }

    private List<ContactInfo> formatContacts(List<ContactInfo> contacts)
    {
        // Changes each element in place; the list returned is the argument itself, not a copy.
        for (ContactInfo contact:contacts) {
            formatContactInfo(contact);
        }
        return contacts;
    }

    private ContactInfo formatQueryContact(ContactInfo info)
    {
        // Reverse of formatContactInfo after a read: rebuilds each list from its comma-joined
        // column, and leaves the list as loaded when the column is empty.
        if (!TextUtils.isEmpty(info.get_telphone())) {
            info.setTelphone(stringToList(info.get_telphone()));
        }

        if (!TextUtils.isEmpty(info.get_group())) {
            info.setGroup(stringToList(info.get_group()));
        }

        return info;
    }

    private List<ContactInfo> formatQueryContacts(List<ContactInfo> contacts)
    {
        for (ContactInfo contact:contacts) {
            formatQueryContact(contact);
        }
        return contacts;
    }

    /**
     * Plain insert rather than the insertOrReplace used for messages, so a contact whose key is
     * already stored is rejected by SQLite with a constraint error. Null input is ignored.
     */
    public void insertContact(ContactInfo contactInfo)
    {
        if (contactInfo == null) {
            return;
        }

        ContactInfo tmpInfo = formatContactInfo(contactInfo);

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        contactInfoDao.insert(tmpInfo);
    }

    /**
     * Flattens and stamps every contact, then inserts the whole list in one transaction; if one
     * row fails the batch is rolled back. Null or empty lists are skipped before the database is
     * opened.
     */
    public void insertContacts(List<ContactInfo> contactInfos)
    {
        if (contactInfos == null || contactInfos.isEmpty()) {
            return;
        }

        List<ContactInfo> tmpInfos = formatContacts(contactInfos);

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        contactInfoDao.insertInTx(tmpInfos);
    }

    /**
     * Updates the rows matched by each entity's key in one transaction; the caller's objects are
     * reformatted in place first, so their string columns and user_id change.
     */
    public void updateContacts(List<ContactInfo> contactInfos)
    {
        if (contactInfos == null || contactInfos.isEmpty()) {
            return;
        }

        List<ContactInfo> tmpInfos = formatContacts(contactInfos);

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        contactInfoDao.updateInTx(tmpInfos);
    }

    /**
     * Single-row form of updateContacts: reformats in place, then updates by key; null is ignored.
     */
    public void updateContact(ContactInfo contactInfo)
    {
        if (contactInfo == null) {
            return ;
        }
        ContactInfo tmpInfo = formatContactInfo(contactInfo);

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        contactInfoDao.update(tmpInfo);
    }

    /**
     * Returns every contact row in the table, whatever its user_id, with the telphone and group
     * lists rebuilt from their strings.
     */
    public List<ContactInfo> queryContacts()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        List<ContactInfo> tmpInfos = contactInfoDao.queryBuilder().list();
        tmpInfos = formatQueryContacts(tmpInfos);

        return tmpInfos;
    }

    /**
     * Looks up one contact by owner and uid; queryRaw appends this clause to greenDAO's select,
     * where T is the table alias. Returns the first match with its lists rebuilt, or null when
     * nothing matches.
     */
    public ContactInfo queryContact(String user_id, String uid)
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        String tuid = uid;
        List<ContactInfo> tmpInfos = contactInfoDao.queryRaw(" WHERE T.USER_ID=? AND T.UID=? ",user_id,tuid);

        if (tmpInfos != null && !tmpInfos.isEmpty()) {
            return formatQueryContact(tmpInfos.get(0));
        }

        return null;
    }

    public void deleteContacts()
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        // Clears the whole contact table for every user, not just the signed-in one.
        contactInfoDao.deleteAll();
    }

    /**
     * Deletes by the entity's key; the object goes straight to the DAO with no null check and no
     * formatting.
     */
    public void deleteContact(ContactInfo contactInfo)
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactInfoDao contactInfoDao = daoSession.getContactInfoDao();

        contactInfoDao.delete(contactInfo);
    }

    /**
     * Inserts one group as given, without the user_id stamping that insertContactGroups applies.
     */
    public void insertContactGroup(ContactGroup contactGroup)
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactGroupDao contactGroupDao = daoSession.getContactGroupDao();

        contactGroupDao.insert(contactGroup);
    }

    /**
     * Stamps every group with the current uid, then inserts them in one transaction; an existing
     * key makes the batch fail.
     */
    public void insertContactGroups(List<ContactGroup> contactGroups)
    {
        if (contactGroups == null || contactGroups.isEmpty()) {
            return;
        }

        for (ContactGroup contactGroup:contactGroups) {
            contactGroup.setUser_id(UserManager.getInstance().getUser().uid);
        }

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactGroupDao contactGroupDao = daoSession.getContactGroupDao();

        contactGroupDao.insertInTx(contactGroups);
    }

    /**
     * Stamps every group with the current uid, then updates them by key in one transaction.
     */
    public void updateContactGroups(List<ContactGroup> contactGroups)
    {
        if (contactGroups == null || contactGroups.isEmpty()) {
            return ;
        }

        for (ContactGroup contactGroup:contactGroups) {
            contactGroup.setUser_id(UserManager.getInstance().getUser().uid);
        }

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactGroupDao contactGroupDao = daoSession.getContactGroupDao();

        contactGroupDao.updateInTx(contactGroups);
    }

    /**
     * Updates one group by key exactly as passed, with no stamping or null check.
     */
    public void updateContactGroup(ContactGroup contactGroup)
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactGroupDao contactGroupDao = daoSession.getContactGroupDao();

        contactGroupDao.update(contactGroup);
    }

    /**
     * Returns all group rows with no filter by user.
     */
    public List<ContactGroup> queryContactGroups()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactGroupDao contactGroupDao = daoSession.getContactGroupDao();

        return contactGroupDao.queryBuilder().list();
    }

    public void deleteContactGroups()
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ContactGroupDao contactGroupDao = daoSession.getContactGroupDao();

        contactGroupDao.deleteAll();
    }
    // 通讯录 end

    // 消息 start
    private List<MessageNotice> formatMessageNotices(List<MessageNotice> messageNotices)
    {
        // Stamps each notice with the signed-in user's uid, in place.
        for (MessageNotice messageNotice:messageNotices) {
            messageNotice.setUser_id(UserManager.getInstance().getUser().uid);
        }
        return messageNotices;
    }
    /**
     * insertOrReplace lets a notice whose key is already stored overwrite the old row instead of
     * failing, so storing the same notices again does not raise a constraint error.
     */
    public void insertMessageNotices(List<MessageNotice> messageNotices)
    {
        if (messageNotices == null || messageNotices.isEmpty()) {
            return ;
        }
        messageNotices = formatMessageNotices(messageNotices);

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();

        messageNoticeDao.insertOrReplaceInTx(messageNotices);
    }

    /**
     * Returns all notice rows, unfiltered and in the table's own order.
     */
    public List<MessageNotice> queryMessageNotices()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();

        return messageNoticeDao.queryBuilder().list();
    }

    /**
     * Notices for the given owner, newest first by TIME, with ties broken by the higher msg_id
     * first.
     */
    public List<MessageNotice> queryMessageNoticesByUserId(String user_id)
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();
        return messageNoticeDao.queryRaw
                (" WHERE T.USER_ID=? AND T1=1 ORDER BY TIME DESC,msg_id DESC",
                        user_id);
    }

    /**
     * Same ordering as above, keeping only notices whose TIME is greater than uptime; uptime is
     * bound as a string parameter.
     */
    public List<MessageNotice> queryMessageNoticesByUserIdAndTime(String user_id,String uptime)
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();
        return messageNoticeDao.queryRaw
                ("WHERE T.USER_ID=? AND T.TIME>? AND T.T1=1 ORDER BY TIME DESC, msg_id DESC",
                        user_id,uptime);
    }

    /**
     * 获取已存的数据最大msgid
     */
    public MessageNotice queryMessageNoticeMaxByUserId()
    {
        // Returns the signed-in user's notice with the highest msg_id through ORDER BY msg_id DESC
        // LIMIT 1, or null when the user has none; the preallocated list is simply replaced by the
        // query result.
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();

        List<MessageNotice> data= new ArrayList<>(1);
        data = messageNoticeDao.queryRaw("WHERE T.USER_ID=? ORDER BY msg_id DESC LIMIT 1", UserManager.getInstance().getUser().uid);

        return data.size()>0?data.get(0):null;
    }

    /**
     * Notices with ST=1 for the given owner, newest first; updateMessageNoticesReadByUserId treats
     * ST=1 as unread and writes 0 to mark them read.
     */
    public List<MessageNotice> queryMessageNoticesUnReadByUserId(String user_id)
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();
        return messageNoticeDao.queryRaw
                (" WHERE T.USER_ID=? AND ST=1 ORDER BY TIME DESC,msg_id DESC",
                        user_id);
    }

    /**
     * Loads the signed-in user's ST=1 notices, sets st to 0 on each and writes them all back by
     * key in one transaction; when none are unread the update has nothing to write.
     */
    public void updateMessageNoticesReadByUserId(String user_id)
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();

        List<MessageNotice> messageNotices = queryMessageNoticesUnReadByUserId(UserManager.getInstance().getUser().uid);
        for (MessageNotice messageNotice:messageNotices) {
            messageNotice.setSt(0);
        }
        messageNoticeDao.updateInTx(messageNotices);
    }

    /**
     * Clears the entire notice table for every user.
     */
    public void deleteMessageNotices()
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageNoticeDao messageNoticeDao = daoSession.getMessageNoticeDao();

        messageNoticeDao.deleteAll();
    }
    // 消息 end

    // 查机 message_sms
    private MessageSms formatMessageSms(MessageSms messageSms)
    {
        // Null passes through unchanged. When extra is set, Gson serializes it into extraJson; a
        // null extra leaves any earlier extraJson in place. The current uid is then stamped on the
        // message.
        if (messageSms == null) {
            return messageSms;
        }

        if (messageSms.getExtra() != null) {
            Gson gson = new Gson();
            messageSms.setExtraJson(gson.toJson(messageSms.getExtra()));
        }

        messageSms.setUser_id(UserManager.getInstance().getUser().uid);

        return messageSms;
    }
    private List<MessageSms> formatMessageSmss(List<MessageSms> messageSmss)
    {
        // Formats each message in place and returns the same list.
        for (MessageSms messageSms:messageSmss) {
            formatMessageSms(messageSms);
        }
        return messageSmss;
    }
    /**
     * Serializes and stamps each SMS message, then runs insertOrReplace in one transaction, so a
     * repeated key replaces the stored row.
     */
    public void insertMessageSmss(List<MessageSms> messageSmss)
    {
        if (messageSmss == null || messageSmss.isEmpty()) {
            return ;
        }
        messageSmss = formatMessageSmss(messageSmss);
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageSmsDao messageSmsDao = daoSession.getMessageSmsDao();

        messageSmsDao.insertOrReplaceInTx(messageSmss);
    }

    private MessageSms formatQueryMessageSms(MessageSms messageSms)
    {
        // After a read, parses extraJson back into a MessageExtra with Gson; an empty or null
        // string leaves extra as loaded, and malformed JSON makes Gson throw.
        if (messageSms == null) {
            return messageSms;
        }

        if (!TextUtils.isEmpty(messageSms.getExtraJson())) {
            Gson gson = new Gson();
            MessageExtra extra = gson.fromJson(messageSms.getExtraJson(), MessageExtra.class);
            messageSms.setExtra(extra);
        }
        return messageSms;
    }
    private List<MessageSms> formatQueryMessageSmss(List<MessageSms> messageSmss)
    {
        for (MessageSms messageSms:messageSmss) {
            formatQueryMessageSms(messageSms);
        }
        return messageSmss;
    }

    /**
     * Returns all SMS rows, unfiltered, each with its extra object rebuilt from JSON.
     */
    public List<MessageSms> queryMessageSmss()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageSmsDao messageSmsDao = daoSession.getMessageSmsDao();

        List<MessageSms> messageSmss = messageSmsDao.queryBuilder().list();

        messageSmss = formatQueryMessageSmss(messageSmss);

        return messageSmss;
    }

    /**
     * Clears the whole SMS message table.
     */
    public void deleteMessageSmss()
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageSmsDao messageSmsDao = daoSession.getMessageSmsDao();

        messageSmsDao.deleteAll();
    }
    // 查机 end

    // 订单 start
    private List<MessageBusiness> formatMessageBusinesss(List<MessageBusiness> messageBusinesss)
    {
        // Stamps each business message with the current uid, in place.
        for (MessageBusiness messageBusiness: messageBusinesss) {
            messageBusiness.setUser_id(UserManager.getInstance().getUser().uid);
        }
        return messageBusinesss;
    }
    /**
     * Stamps the list, then insertOrReplace in one transaction, so a message with a stored key
     * overwrites the old row.
     */
    public void insertMessageBusinesss(List<MessageBusiness> messageBusinesss)
    {
        if (messageBusinesss == null || messageBusinesss.isEmpty()) {
            return ;
        }
        messageBusinesss = formatMessageBusinesss(messageBusinesss);
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();

        messageBusinessDao.insertOrReplaceInTx(messageBusinesss);
    }

    /**
     * Writes one entity by key through the varargs form of updateInTx, without stamping user_id;
     * null is ignored.
     */
    public void updateMessageBusiness(MessageBusiness messageBusiness)
    {
        if (messageBusiness == null) {
            return;
        }

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();

        messageBusinessDao.updateInTx(messageBusiness);
    }

    /**
     * Returns every business message row, unfiltered.
     */
    public List<MessageBusiness> queryMessageBusinesss()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();
        return messageBusinessDao.queryBuilder().
                list();
    }

    /** 未读消息 */
    public List<MessageBusiness> queryMessageBusinesssUnRead()
    {
        // Unread business messages (UNREAD=1) of the signed-in user, newest first by TIME and then
        // msg_id.
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();
        return messageBusinessDao.queryRaw
                ("WHERE T.UNREAD=1 AND T.USER_ID=? ORDER BY TIME DESC,msg_id DESC",UserManager.getInstance().getUser().uid);
    }


    /**
     * Business messages of one type for the signed-in user, newest first; the int type is bound as
     * a string parameter.
     */
    public List<MessageBusiness> queryMessageBusinesssByType(int type)
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();
        return messageBusinessDao.queryRaw
                ("WHERE T.type=? AND T.USER_ID=? ORDER BY TIME DESC,msg_id DESC",String.valueOf(type),UserManager.getInstance().getUser().uid);
    }

    //type 并且在一定的MaxMin
    public List<MessageBusiness> queryNewMessageBusinessByType(int type,long min,long max){
        // BETWEEN is inclusive at both ends, so min 10 and max 20 return msg_ids 10 through 20
        // including both bounds; when min is greater than max nothing matches.
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();
        return messageBusinessDao.queryRaw
                ("WHERE T.type=? AND T.USER_ID=? AND (T.msg_id BETWEEN ? AND ? ) ORDER BY TIME DESC,msg_id DESC",String.valueOf(type),UserManager.getInstance().getUser().uid,String.valueOf(min),String.valueOf(max));
    }

    /**
     * 根据消息类型,获取未读消息最新的一条数据
     */
    public MessageBusiness queryMessageBusinessByType(int type)
    {
        // Newest unread message of the given type by msg_id for the signed-in user, or null when
        // there is none; LIMIT 1 means only that one row is loaded.
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();
        List<MessageBusiness> messageBusinesses = null;
        messageBusinesses = messageBusinessDao.queryRaw("WHERE T.type=? AND T.USER_ID=? AND UNREAD=1 ORDER BY msg_id DESC LIMIT 1",String.valueOf(type),UserManager.getInstance().getUser().uid);

        return messageBusinesses.size()>0?messageBusinesses.get(0):null;
    }

    //查询已有数据中最大的一条
    public MessageBusiness queryMessageBusinessMaxByType(int type)
    {
        // Row with the highest msg_id for the signed-in user. A type greater than 0 restricts the
        // search to that type, while 0 or a negative type searches all types; for example type 3
        // looks only among type 3 messages. Returns null when no row matches.
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();

        List<MessageBusiness> data = new ArrayList<>(1);
        if(type>0){
            data = messageBusinessDao.queryRaw("WHERE T.type=? AND T.USER_ID=? ORDER BY msg_id DESC LIMIT 1",String.valueOf(type),UserManager.getInstance().getUser().uid);
        }else{
            data= messageBusinessDao.queryRaw("WHERE T.USER_ID=? ORDER BY msg_id DESC LIMIT 1",UserManager.getInstance().getUser().uid);
        }

        return data.size()>0?data.get(0):null;
    }
    //查询已有数据最小的一条
    public MessageBusiness queryMessageBusinessMinByType(int type)
    {
        // Mirror of queryMessageBusinessMaxByType with ascending msg_id, giving the lowest stored
        // msg_id under the same type>0 rule, or null when empty.
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();
        List<MessageBusiness> data = new ArrayList<>(1);
        if(type>0) {
            data= messageBusinessDao.queryRaw("WHERE T.type=? AND T.USER_ID=? ORDER BY msg_id ASC LIMIT 1",String.valueOf(type),UserManager.getInstance().getUser().uid);
        }else{
            data= messageBusinessDao.queryRaw("WHERE T.USER_ID=? ORDER BY msg_id ASC LIMIT 1",UserManager.getInstance().getUser().uid);
        }

        return data.size()>0?data.get(0):null;

    }

    public void deleteMessageBusinesss()
    {
        // Clears the whole business message table for every user.
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();

        messageBusinessDao.deleteAll();
    }
    // 订单 end

    public void insertOrReplaceMessageBusinesss(int type)
    {
        // Marks as read every unread business message of the given type owned by the signed-in
        // user. The where call joins its three conditions with AND, and each matching row gets
        // unread 0.
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageBusinessDao messageBusinessDao = daoSession.getMessageBusinessDao();

        QueryBuilder<MessageBusiness> qb = messageBusinessDao.queryBuilder();
        qb.where(MessageBusinessDao.Properties.Unread.eq(1),MessageBusinessDao.Properties.User_id.eq(UserManager.getInstance().getUser().uid),MessageBusinessDao.Properties.Type.eq(String.valueOf(type) ));

        List<MessageBusiness> datas = qb.list();

        // Each row is written back by its own insertOrReplaceInTx call, so n matches run n
        // separate transactions rather than one.
        for(MessageBusiness messageBusiness : datas){
            messageBusiness.setUnread(0);
            messageBusinessDao.insertOrReplaceInTx(messageBusiness);
        }



    }
    //施工提醒 start

    private List<ZaoBaoInfo> formatZaobaos(List<ZaoBaoInfo> zaoBaoInfos)
    {
        // Stamps each entry with the current uid, in place.
        for (ZaoBaoInfo zaoBaoInfo: zaoBaoInfos) {
            zaoBaoInfo.setUser_id(UserManager.getInstance().getUser().uid);
        }
        return zaoBaoInfos;
    }
    /**
     * Stamps the list, then insertOrReplace in one transaction, so an entry whose key is stored
     * replaces the old row.
     */
    public void insertZaobaos(List<ZaoBaoInfo> zaoBaoInfos)
    {
        if (zaoBaoInfos == null || zaoBaoInfos.isEmpty()) {
            return ;
        }
        zaoBaoInfos = formatZaobaos(zaoBaoInfos);
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ZaoBaoInfoDao zaoBaoInfoDao = daoSession.getZaoBaoInfoDao();

        zaoBaoInfoDao.insertOrReplaceInTx(zaoBaoInfos);
    }

    /**
     * Returns all ZaoBaoInfo rows, unfiltered.
     */
    public List<ZaoBaoInfo> queryZaobaos()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ZaoBaoInfoDao zaoBaoInfoDao = daoSession.getZaoBaoInfoDao();
        return zaoBaoInfoDao.queryBuilder().
                list();
    }

    /**
     * Entries of one type for the signed-in user, newest first by TIME and then msg_id.
     */
    public List<ZaoBaoInfo> queryZaobaosByType(int type)
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ZaoBaoInfoDao zaoBaoInfoDao = daoSession.getZaoBaoInfoDao();
        List<ZaoBaoInfo> zaoBaoInfos= zaoBaoInfoDao.queryRaw
                ("WHERE T.type=? AND USER_ID=? ORDER BY TIME DESC,msg_id DESC",String.valueOf(type),UserManager.getInstance().getUser().uid);
        return zaoBaoInfos;
    }

    public void deleteZaobaos()
    {
        // Clears the whole ZaoBaoInfo table.
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        ZaoBaoInfoDao zaoBaoInfoDao = daoSession.getZaoBaoInfoDao();

        zaoBaoInfoDao.deleteAll();
    }

    //施工提醒 end

    // 置顶 start
    private List<MessageTop> formatMessageTops(List<MessageTop> messageTops)
    {
        // Stamps each pinned item with the current uid, in place.
        for (MessageTop messageTop: messageTops) {
            messageTop.setUser_id(UserManager.getInstance().getUser().uid);
        }
        return messageTops;
    }

    /**
     * Stamps the list, then insertOrReplace in one transaction, so re-pinning a stored key
     * replaces its row.
     */
    public void insertMesssageTops(List<MessageTop> messageTops)
    {
        if (messageTops == null || messageTops.isEmpty()) {
            return ;
        }
        messageTops = formatMessageTops(messageTops);
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageTopDao messageTopDao = daoSession.getMessageTopDao();

        messageTopDao.insertOrReplaceInTx(messageTops);
    }

    /**
     * Returns all pinned rows, unfiltered.
     */
    public List<MessageTop> queryMessageTops()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageTopDao messageTopDao = daoSession.getMessageTopDao();
        return messageTopDao.queryBuilder().
                list();
    }

    public void deleteMessageTops()
    {
        // Clears the whole pinned table.
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        MessageTopDao messageTopDao = daoSession.getMessageTopDao();

        messageTopDao.deleteAll();
    }
    // 置顶 end

    public String getMaxTime(String userid)
    {
        // Returns the TIME of the given owner's latest peer entry, or an empty string when there
        // is none. Every matching row is loaded and only the first, after the descending sort, is
        // kept.
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PeerNewInfoDao peerNewInfoDao = daoSession.getPeerNewInfoDao();
        List<PeerNewInfo> peerNewInfos = peerNewInfoDao.queryRaw
                (" WHERE T.USER_ID=? ORDER BY TIME DESC",
                        userid);//按 TIME 降序

        return peerNewInfos.isEmpty() ? "" : peerNewInfos.get(0).getTime();
    }

    private PeerNewInfo formatPeerNewInfo(PeerNewInfo info)
    {
        // Same preparation as for contacts: non-empty telphone and group lists are flattened into
        // comma-joined strings and the current uid is stamped, all in place.
        if (info.getTelphone() != null && !info.getTelphone().isEmpty()) {
            info.set_telphone(listToString(info.getTelphone()));
        }

        if (info.getGroup() != null && !info.getGroup().isEmpty()) {
            info.set_group(listToString(info.getGroup()));
        }

        info.setUser_id(UserManager.getInstance().getUser().uid);

        return info;
    }

    private List<PeerNewInfo> formatPeerNews(List<PeerNewInfo> peerNews)
    {
        // Formats each peer entry in place and returns the same list.
        for (PeerNewInfo peerNew:peerNews) {
            formatPeerNewInfo(peerNew);
        }
        return peerNews;
    }

    /**
     * Plain insertInTx: an entry whose key is already stored makes the batch fail and roll back.
     * Null or empty lists are skipped.
     */
    public void insertPeerNews(List<PeerNewInfo> peerNews)
    {
        if (peerNews == null || peerNews.isEmpty()) {
            return ;
        }

        peerNews = formatPeerNews(peerNews);

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PeerNewInfoDao peerNewInfoDao = daoSession.getPeerNewInfoDao();

        peerNewInfoDao.insertInTx(peerNews);
    }

    public void deletePeerNews()
    {
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PeerNewInfoDao peerNewInfoDao = daoSession.getPeerNewInfoDao();

        peerNewInfoDao.deleteAll();
    }

    /**
     * Reformats the entries in place, then updates them by key in one transaction.
     */
    public void updatePeerNews(List<PeerNewInfo> peerNews)
    {
        if (peerNews == null || peerNews.isEmpty()) {
            return;
        }

        peerNews = formatPeerNews(peerNews);

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PeerNewInfoDao peerNewInfoDao = daoSession.getPeerNewInfoDao();

        peerNewInfoDao.updateInTx(peerNews);
    }

    private PeerNewInfo formatQueryPeerNew(PeerNewInfo info)
    {
        // After a read, rebuilds the telphone and group lists from their comma-joined columns,
        // leaving a list as loaded when its column is empty.
        if (!TextUtils.isEmpty(info.get_telphone())) {
            info.setTelphone(stringToList(info.get_telphone()));
        }

        if (!TextUtils.isEmpty(info.get_group())) {
            info.setGroup(stringToList(info.get_group()));
        }

        return info;
    }

    private List<PeerNewInfo> formatQueryPeerNews(List<PeerNewInfo> peerNews)
    {
        // Rebuilds the lists of each entry in place and returns the same list.
        for (PeerNewInfo peerNew:peerNews) {
            formatQueryPeerNew(peerNew);
        }

        return peerNews;
    }

    /**
     * Returns all peer rows, whatever their user_id, with lists rebuilt.
     */
    public List<PeerNewInfo> queryPeerNews()
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PeerNewInfoDao peerNewInfoDao = daoSession.getPeerNewInfoDao();

        List<PeerNewInfo> peerNewInfos = peerNewInfoDao.queryBuilder().list();

        return formatQueryPeerNews(peerNewInfos);
    }

    /**
     * Writes the entity by key as given, without flattening lists or stamping user_id, so the
     * string columns keep whatever the object already holds.
     */
    public void updatePeerNew(PeerNewInfo peerNew)
    {
        if (peerNew == null) {
            return;
        }

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PeerNewInfoDao peerNewInfoDao = daoSession.getPeerNewInfoDao();

        peerNewInfoDao.update(peerNew);
    }

    /**
     * Looks up one peer entry by owner and uid and returns the first match with its lists rebuilt,
     * or null when none.
     */
    public PeerNewInfo queryPeerNewInfo(String user_id, String uid) {

        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        PeerNewInfoDao peerNewInfoDao = daoSession.getPeerNewInfoDao();

        String tuid = uid;
        List<PeerNewInfo> tmpInfos = peerNewInfoDao.queryRaw(" WHERE T.USER_ID=? AND T.UID=? ",user_id,tuid);

        if (tmpInfos != null && !tmpInfos.isEmpty()) {
            return formatQueryPeerNew(tmpInfos.get(0));
        }

        return null;
    }

    /**
     * insertOrReplace, so a relation whose key is already stored replaces the old row; null is
     * ignored and no user_id is stamped.
     */
    public void insertNimContactRelate(NimContactRelate nimContactRelate)
    {
        if (nimContactRelate == null) {
            return;
        }

        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        NimContactRelateDao nimContactRelateDao = daoSession.getNimContactRelateDao();
        nimContactRelateDao.insertOrReplace(nimContactRelate);
    }

    public NimContactRelate queryNimContactRelate(String user_id,String friend_uid)
    {
        DaoMaster daoMaster = new DaoMaster(getReadDatabase());
        DaoSession daoSession = daoMaster.newSession();
        NimContactRelateDao nimContactRelateDao = daoSession.getNimContactRelateDao();

        // Both fuid and uid must be one of the two ids, so the relation is found whichever side
        // stored it: with ids a and b, rows with uid a and fuid b, or uid b and fuid a, both
        // match, and so would a row with both set to a.
        QueryBuilder<NimContactRelate> qb = nimContactRelateDao.queryBuilder();
        qb.where(
                qb.and(
                NimContactRelateDao.Properties.Fuid.in(user_id,friend_uid),NimContactRelateDao.Properties.Uid.in(user_id,friend_uid)));
        // Only one row is fetched; if several match, the database decides which one comes back.
        qb.limit(1);
        List<NimContactRelate> list = qb.list();
        if(list!=null && !list.isEmpty()){
            return list.get(0);
        }
        return null;
    }

    public void deleteNimContactRelates()
    {
        // Clears the whole relation table.
        DaoMaster daoMaster = new DaoMaster(getWriteDatabase());
        DaoSession daoSession = daoMaster.newSession();
        NimContactRelateDao nimContactRelateDao = daoSession.getNimContactRelateDao();

        nimContactRelateDao.deleteAll();
    }
}
