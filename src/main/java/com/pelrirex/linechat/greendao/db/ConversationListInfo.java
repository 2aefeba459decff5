/*
 * Plain entity of one stored conversation: fields with getters and setters and no logic. dbId is a
 * boxed Long, so it can be null before the row has a key. total_count and unread_count are
 * strings, so any arithmetic on them needs parsing by the caller. The latest chat is held both as
 * the string chatInfo and as the parsed ChatInfo latest, and nothing here keeps the two in step.
 */
package com.pelrirex.linechat.greendao.db;

/**
 * One LineChat conversation of the user (the latest chat kept as JSON in "latest").
 * Stored in table "conversations" of the chat database "line_chat_db" (greenDAO 3).
 */
public class ConversationListInfo implements java.io.Serializable {
    Long dbId;
    String cid;
    String uid;
    String name;
    String img;
    String ctype;
    String date;
    String from_type;
    String to_type;
    String total_count;
    String unread_count;
    String chatInfo;
    /**
     * transient, so it is skipped when the object is serialized; after deserialization it is null
     * until it is set again.
     */
    transient ChatInfo latest;

    public Long getDbId() {
        return dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFrom_type() {
        return from_type;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public String getTo_type() {
        return to_type;
    }

    public void setTo_type(String to_type) {
        this.to_type = to_type;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public String getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(String unread_count) {
        this.unread_count = unread_count;
    }

    public String getChatInfo() {
        return chatInfo;
    }

    public void setChatInfo(String chatInfo) {
        this.chatInfo = chatInfo;
    }

    public ChatInfo getLatest() {
        return latest;
    }

    public void setLatest(ChatInfo latest) {
        this.latest = latest;
    }

}
