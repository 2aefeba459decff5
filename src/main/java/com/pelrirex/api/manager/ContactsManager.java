/*
 * Wraps the contact-related server calls in RxJava Observables and keeps a local copy of contacts,
 * contact groups, peer news and NimContactRelate rows through GreenDaoManager. Each method that
 * calls DataManager first checks AppContext.isNetworkAvailable() and, when offline, returns an
 * error Observable with NoNetWorkException instead of making the request. Otherwise it builds a
 * form map for DataManager and adds a flatMap step that either passes the response through or
 * first writes it to the database. The in-memory contactsInfo is filled by getContactList or
 * loaded lazily from the database, and clearCache empties both. getLocalPhoneContacts reads the
 * device phone book instead of the server.
 */
package com.pelrirex.api.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.ContactRelate;
import com.pelrirex.api.manager.model.ContactsInfo;
import com.pelrirex.api.manager.model.FriendInfo;
import com.pelrirex.api.manager.model.SearchContact;
import com.pelrirex.api.manager.model.TravelAgentCatalog;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.NimContactRelate;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.OtherInfo;
import com.pelrirex.api.manager.model.peer.PeerFriendVerifyInfo;
import com.pelrirex.api.manager.model.peer.PeerNewsInfo;
import com.pelrirex.network.utils.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

/**
 * Extends WithClearBaseManager so that CacheManager.clearCacheData can call clearCache on the one
 * shared instance returned by getInstance.
 */
public class ContactsManager extends WithClearBaseManager {
    /**
     * volatile plus the second null check under the class lock ensures only one instance is built
     * and published to all threads.
     */
    private static volatile ContactsManager instance;
    /**
     * null means not loaded yet. It is set by getContactList or setContactsInfo, loaded by
     * getContactsInfo and reset by clearCache.
     */
    private ContactsInfo contactsInfo;

    public static ContactsManager getInstance() {
        if (instance == null) {
            synchronized (ContactsManager.class) {
                if (instance == null) {
                    instance = new ContactsManager();
                }
            }
        }
        return instance;
    }

    /**
     * The key is forwarded to DataManager as given. A successful response becomes the in-memory
     * copy and fully replaces the stored contacts and groups.
     */
    public Observable<ContactsInfo> getContactList(String key) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        return DataManager.getContactList(key)
                .flatMap(new Func1<ContactsInfo, Observable<ContactsInfo>>() {
                    @Override
                    public Observable<ContactsInfo> call(ContactsInfo contactsInfo) {
                        // The memory copy is set before the database writes. Each table is emptied
                        // before the insert so that contacts or groups missing from the new
                        // response do not stay behind.
                        setContactsInfo(contactsInfo);

                        //先删除联系人
                        GreenDaoManager.getInstance().deleteContacts();
                        //重新插入
                        GreenDaoManager.getInstance().insertContacts(contactsInfo.list);

                        //先删除联系人群组
                        GreenDaoManager.getInstance().deleteContactGroups();
                        //重新插入
                        GreenDaoManager.getInstance().insertContactGroups(contactsInfo.groupinfo);

                        return Observable.just(contactsInfo);
                    }
                });
    }

    /**
     * Loads groups and contacts from the database only when nothing is held in memory. After that
     * it returns the same object until setContactsInfo or clearCache replaces it, and it never
     * returns null.
     */
    public ContactsInfo getContactsInfo() {
        if (contactsInfo == null) {
            contactsInfo = new ContactsInfo();
            contactsInfo.groupinfo = GreenDaoManager.getInstance().queryContactGroups();
            contactsInfo.list = GreenDaoManager.getInstance().queryContacts();
        }
        return contactsInfo;
    }

    public void setContactsInfo(ContactsInfo contactsInfo) {
        this.contactsInfo = contactsInfo;
    }

    /**
     * Works only on the in-memory list: if contactsInfo was never loaded nothing is deleted and
     * null is returned. It removes the first contact whose uid equals fuid from both the list and
     * the database, and returns the list object itself, not a copy.
     */
    public List<ContactInfo> deleteContactInfoById(String fuid) {
        if (contactsInfo != null && contactsInfo.list != null && !contactsInfo.list.isEmpty()) {
            int size = contactsInfo.list.size();
            for (int i = 0; i < size; i++) {
                ContactInfo contactInfo = contactsInfo.list.get(i);
                String uid = contactInfo.getUid();
                // The break matters: after remove(i) the list is one shorter than size, so
                // continuing the loop would skip the next entry and could read past the end.
                if (uid.equals(fuid)) {
                    contactsInfo.list.remove(i);
                    GreenDaoManager.getInstance().deleteContact(contactInfo);
                    break;
                }
            }
        }
        return contactsInfo != null ? contactsInfo.list : null;
    }

    /**
     * Optional filters are left out of the request when empty or zero. Example: keyword "",
     * zoneCode 0, busiType "不限", contactPosition null, pageIndex 2, isSearchTA 0 sends only tuid
     * and page_index "2".
     */
    public Observable<SearchContact> searchContact(String tuid, String keyword, int zoneCode, String
            busiType, String contactPosition,
                                                   int pageIndex, int isSearchTA) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("tuid", tuid);

        if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }

        if (zoneCode > 0) {
            map.put("zonecode", String.valueOf(zoneCode));
        }

        // The literal "不限" is handled like an empty value, so no busi_type filter is sent.
        if (!TextUtils.isEmpty(busiType) && !"不限".equals(busiType)) {
            map.put("busi_type", busiType);
        }

        if (!TextUtils.isEmpty(contactPosition) && !"不限".equals(contactPosition)) {
            map.put("position", contactPosition);
        }

        // page_index is always sent here, even when it is 0, unlike contactPotential.
        map.put("page_index", String.valueOf(pageIndex));
        if (isSearchTA > 0) {
            map.put("isSearchTA", String.valueOf(isSearchTA));
        }

        // Passes each SearchContact through unchanged.
        return DataManager.searchContact(map)
                .flatMap(new Func1<SearchContact, Observable<SearchContact>>() {
                    @Override
                    public Observable<SearchContact> call(SearchContact searchContact) {
                        return Observable.just(searchContact);
                    }
                });
    }

    /**
     * type is always sent, while page_index is left out when it is 0 or negative.
     */
    public Observable<SearchContact> contactPotential(String uid, int type, int pageIndex) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("type", String.valueOf(type));

        if (pageIndex > 0) {
            map.put("page_index", String.valueOf(pageIndex));
        }

        return DataManager.contactPotential(map)
                .flatMap(new Func1<SearchContact, Observable<SearchContact>>() {
                    @Override
                    public Observable<SearchContact> call(SearchContact searchContact) {
                        return Observable.just(searchContact);
                    }
                });
    }

    /**
     * The uid of peerNewInfo goes both into the map and as a separate argument to DataManager.
     * peerNewInfo is final because the flatMap step changes that same object.
     */
    public Observable<PeerFriendVerifyInfo> addContact(String my_uid, final PeerNewInfo
            peerNewInfo, String note) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();

        map.put("my_uid", my_uid);
        map.put("uid_to_add", peerNewInfo.getUid());
        map.put("note", note);

        return DataManager.addContact(peerNewInfo.getUid(), my_uid, map)
                .flatMap(new Func1<PeerFriendVerifyInfo, Observable<PeerFriendVerifyInfo>>() {
                    @Override
                    public Observable<PeerFriendVerifyInfo> call(PeerFriendVerifyInfo
                                                                         peerFriendVerifyInfo) {
                        // Only when msgid is 1 is the relation on the caller's PeerNewInfo set to
                        // "2" and saved to the peerNew table. Any other msgid leaves both
                        // unchanged, but the response is still emitted.
                        if (1 == peerFriendVerifyInfo.msgid) {
                            peerNewInfo.setRelation("2");
                            //更新peerNew数据库表
                            GreenDaoManager.getInstance().updatePeerNew(peerNewInfo);
                        }

                        return Observable.just(peerFriendVerifyInfo);
                    }
                });
    }

    /**
     * my_uid and uid_to_exchange are final because the flatMap step uses them to record a local
     * relation once the server accepts.
     */
    public Observable<TypeConverInfo> acceptExchange(final String my_uid, final String
            uid_to_exchange, String group_id) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("tuid", my_uid);
        map.put("uid_to_exchange", uid_to_exchange);
        if (!TextUtils.isEmpty(group_id)) {
            map.put("group_id", group_id);
        }

        return DataManager.acceptExchange(my_uid, map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo typeConverInfo) {
                        // A new relation with relation value 1 is written for this pair each time
                        // the call succeeds.
                        NimContactRelate nimContactRelate = new NimContactRelate();
                        nimContactRelate.setUid(my_uid);
                        nimContactRelate.setFuid(uid_to_exchange);
                        nimContactRelate.setRelation(1);

                        // Copying the id of an existing row for the same uid pair makes the write
                        // point at that row instead of adding a second one with a new id.
                        NimContactRelate relate = GreenDaoManager.getInstance()
                                .queryNimContactRelate(my_uid, uid_to_exchange);
                        if (relate != null) {
                            nimContactRelate.setId(relate.getId());
                        }
                        GreenDaoManager.getInstance().insertNimContactRelate(nimContactRelate);
                        return Observable.just(typeConverInfo);
                    }
                });
    }

    /**
     * uid_arr is sent as one string exactly as given. dbMessageList is final because the flatMap
     * step merges it into the response.
     */
    public Observable<PeerNewsInfo> getContactNew(String my_uid, String uid_arr, final
    List<MessageNotice> dbMessageList) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }
        Map<String, String> map = new HashMap<>();
        map.put("my_uid", my_uid);
        map.put("uid_arr", uid_arr);

        return DataManager.getContactNew(my_uid, map)
                .flatMap(new Func1<PeerNewsInfo, Observable<PeerNewsInfo>>() {
                    @Override
                    public Observable<PeerNewsInfo> call(PeerNewsInfo peerNewsInfo) {
                        //更新数据库表中数据
                        insertOrUpdatePeerNews(peerNewsInfo.list, dbMessageList);
                        return Observable.just(peerNewsInfo);
                    }

                    // For each news item, each notice whose pid equals the item's uid copies its
                    // id, time, st and ct onto the item. When several notices match, the last one
                    // in the list wins. The merged list is then written as a whole.
                    private void insertOrUpdatePeerNews(List<PeerNewInfo> peerNewsInfo,
                                                        List<MessageNotice> dbMessageNoticeList) {
                        for (PeerNewInfo peerNewInfo : peerNewsInfo) {
                            for (MessageNotice messageNotice : dbMessageNoticeList) {
                                if (peerNewInfo.getUid().equals(messageNotice.getPid())) {
                                    peerNewInfo.setMsg_id(messageNotice.getId());
                                    peerNewInfo.setTime(messageNotice.getTime());
                                    peerNewInfo.setUnread(messageNotice.getSt());
                                    peerNewInfo.setRequestDesc(messageNotice.getCt());
                                }
                            }
                        }
                        List<PeerNewInfo> peerNews = GreenDaoManager.getInstance().queryPeerNews();
                        // The choice is made for the whole table. If it holds any row, the full
                        // list goes through updatePeerNews; only an empty table, for example after
                        // clearCache, gets insertPeerNews.
                        if (peerNews.size() > 0) {
                            GreenDaoManager.getInstance().updatePeerNews(peerNewsInfo);
                        } else {
                            GreenDaoManager.getInstance().insertPeerNews(peerNewsInfo);
                        }
                    }
                });
    }

    /**
     * Sends tuid and phone_num as given and emits the ContactRelate unchanged.
     */
    public Observable<ContactRelate> getContactRelation(String tuid, String phone_num) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("tuid", tuid);
        map.put("phone_num", phone_num);

        return DataManager.getContactRelation(map)
                .flatMap(new Func1<ContactRelate, Observable<ContactRelate>>() {
                    @Override
                    public Observable<ContactRelate> call(ContactRelate contactRelate) {
                        return Observable.just(contactRelate);
                    }
                });
    }

    /**
     * Takes no parameters; the catalog is emitted unchanged.
     */
    public Observable<TravelAgentCatalog> getTravelAgentCatalog() {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        return DataManager.getTravelAgentCatalog()
                .flatMap(new Func1<TravelAgentCatalog, Observable<TravelAgentCatalog>>() {
                    @Override
                    public Observable<TravelAgentCatalog> call(TravelAgentCatalog
                                                                       travelAgentCatalog) {
                        return Observable.just(travelAgentCatalog);
                    }
                });
    }

    /**
     * tuid is read from the current user in UserManager when the call is made; area_ids and
     * access_all are sent as given.
     */
    public Observable<TravelAgentCatalog> applyTravelAgentCatalog(String area_ids, String
            access_all) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("tuid", UserManager.getInstance().getUser().uid);
        map.put("area_ids", area_ids);
        map.put("access_all", access_all);

        return DataManager.applyTravelAgentCatalog(map)
                .flatMap(new Func1<TravelAgentCatalog, Observable<TravelAgentCatalog>>() {
                    @Override
                    public Observable<TravelAgentCatalog> call(TravelAgentCatalog
                                                                       travelAgentCatalog) {
                        return Observable.just(travelAgentCatalog);
                    }
                });
    }

    /**
     * The current user's uid goes as a separate argument to DataManager; fuid and gids go in the
     * form map.
     */
    public Observable<FriendInfo> addFriend(String fuid, String gids) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("fuid", fuid);
        map.put("gids", gids);

        return DataManager.addFriend(UserManager.getInstance().getUser().uid, map)
                .flatMap(new Func1<FriendInfo, Observable<FriendInfo>>() {
                    @Override
                    public Observable<FriendInfo> call(FriendInfo friendInfo) {
                        return Observable.just(friendInfo);
                    }
                });
    }

    /**
     * Only fuid goes in the map. The local contacts list is not changed here;
     * deleteContactInfoById does that.
     */
    public Observable<FriendInfo> deleteFriend(String fuid) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        Map<String, String> map = new HashMap<>();
        map.put("fuid", fuid);

        return DataManager.deleteFriend(UserManager.getInstance().getUser().uid, map)
                .flatMap(new Func1<FriendInfo, Observable<FriendInfo>>() {
                    @Override
                    public Observable<FriendInfo> call(FriendInfo friendInfo) {
                        return Observable.just(friendInfo);
                    }
                });
    }

    /**
     * Sends the current user's uid and the fuid of the profile to load, and emits OtherInfo
     * unchanged.
     */
    public Observable<OtherInfo> homePage(String fuid) {
        if (!AppContext.isNetworkAvailable()) {
            return Observable.error(new NoNetWorkException());
        }

        return DataManager.homePage(UserManager.getInstance().getUser().uid, fuid)
                .flatMap(new Func1<OtherInfo, Observable<OtherInfo>>() {
                    @Override
                    public Observable<OtherInfo> call(OtherInfo otherInfo) {
                        return Observable.just(otherInfo);
                    }
                });
    }

    /**
     * Unlike the other methods, this does not check the network. The queries run on the calling
     * thread when the method is called, not on subscribe, and Android requires the contacts read
     * permission for these ContactsContract queries.
     */
    public Observable<List<ContactRelate.CRItem>> getLocalPhoneContacts() {
        List<ContactRelate.CRItem> mCRList = new ArrayList<>();

        Context ctx = AppContext.getContext();
        ContentResolver cr = ctx.getContentResolver();

        // 查询电话本中的联系人
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                "SORT_KEY ASC");
        // A null cursor produces an empty list instead of an error.
        while (null != cursor && cursor.moveToNext()) {
            // 取得联系人姓名
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup
                    .DISPLAY_NAME);
            String contact = cursor.getString(nameFieldColumnIndex);

            // 取得联系人ID
            String ID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            // One query per contact, filtered by its CONTACT_ID. A contact with two numbers
            // therefore produces two CRItem entries with the same name.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + ID, null, null);

            while (phone != null && phone.moveToNext()) {
                // 取得电话号码（可能存在多个号码）
                // 遍历所有电话号码
                String strPhoneNumber = phone.getString(phone.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));

                // Spaces and hyphens are removed so numbers can be compared: "138 0000-1111"
                // becomes "13800001111".
                strPhoneNumber = strPhoneNumber.replaceAll(" ", "");
                strPhoneNumber = strPhoneNumber.replaceAll("-", "");

                // The user's own number is skipped after normalisation, so it matches only if the
                // stored cellphone has the same plain digits.
                if (strPhoneNumber.equals(UserManager.getInstance().getUser().cellphone)) {
                    continue;
                }

                ContactRelate.CRItem crItem = new ContactRelate.CRItem();

                crItem.contactName = contact;
                crItem.p = strPhoneNumber;

                mCRList.add(crItem);
            }
            // Each phone cursor is closed before the next contact is read, so only one stays open
            // at a time.
            if (phone != null) {
                phone.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return Observable.just(mCRList);
    }

    /**
     * Resets memory and empties the contacts, groups, peer news and NimContactRelate tables, so
     * the next getContactsInfo returns empty lists until getContactList runs again.
     */
    @Override
    void clearCache() {
        contactsInfo = null;
        GreenDaoManager.getInstance().deleteContacts();
        GreenDaoManager.getInstance().deleteContactGroups();
        GreenDaoManager.getInstance().deletePeerNews();
        GreenDaoManager.getInstance().deleteNimContactRelates();
    }

    /**
     * Reads straight from the database, not from the in-memory contactsInfo.
     */
    public ContactInfo queryContact(String uid, String fuid){
        return GreenDaoManager.getInstance().queryContact(uid,fuid);
    }

    public PeerNewInfo queryPeerNewInfo(String uid, String fuid) {
        return GreenDaoManager.getInstance().queryPeerNewInfo(uid,fuid);
    }
    public NimContactRelate queryNimContactRelate(String uid, String fuid) {
        return GreenDaoManager.getInstance().queryNimContactRelate(uid,fuid);
    }


    /**
     * Saves the given relation through the same insert used by acceptExchange.
     */
    public void updateNimContctRelate(NimContactRelate nimContactRelate){
        GreenDaoManager.getInstance().insertNimContactRelate(nimContactRelate);
    }


}
