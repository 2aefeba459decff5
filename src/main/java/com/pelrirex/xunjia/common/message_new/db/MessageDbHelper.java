package com.pelrirex.xunjia.common.message_new.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelrirex.xunjia.common.message.entities.LocalMessageSms;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

/**
 * The message database as the main screen and the peer chat see it: unread counts and one
 * conversation's pages. Every call goes to the shared MessageStore ("db_message").
 */
public class MessageDbHelper {

    private static MessageDbHelper instance;
    private final MessageStore store;

    private final Context context;

    private MessageDbHelper(Context context) {
        store = MessageStore.getInstance(context);
        this.context = context.getApplicationContext();
    }

    /** The "db_message" database itself (MyApplication opens it at start). */
    public SQLiteDatabase getWritableDatabase() {
        return (SQLiteDatabase) MessageStore.getDaoMaster(context).getDatabase().getRawDatabase();
    }

    public static synchronized MessageDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDbHelper(context);
        }
        return instance;
    }

    /** Unread business and peer messages of the user. */
    public int getUnreadCount(String uid) {
        return store.countUnreadTotal(uid);
    }

    /** Unread business messages of one type. */
    public int getUnreadCountByType(String uid, String type) {
        return store.countUnreadBusiness(uid, type);
    }

    /** Number of stored messages in the conversation with peerId. */
    public int getMessageCount(String uid, String peerId) {
        return store.countPeerConversation(uid, peerId);
    }

    /** One page (20, newest first) of the conversation with peerId. */
    public LocalMessageSms getMessagePage(String uid, String peerId, int page) {
        return store.getPeerConversationPage(uid, peerId, page);
    }

    /** Marks the whole conversation with peerId as read. */
    public void markRead(String uid, String peerId) {
        store.markPeerConversationRead(uid, peerId);
    }

    /** Stores a message sent from this device with its send state and unread flag. */
    public void updateMessage(MessageSms sms, String uid, String state, String unread) {
        store.insertLocalPeerMessage(sms, uid, state, unread);
    }

    /** The stored contact name of peerId, or null when peerId is not among the user's contacts. */
    public String getSaleName(String uid, String peerId) {
        ContactsData data = store.getContactsData(uid);
        if (data == null || data.list == null || peerId == null) {
            return null;
        }
        for (ContactInfo info : data.list) {
            if (peerId.equals(info.uid)) {
                return info.name;
            }
        }
        return null;
    }
}
