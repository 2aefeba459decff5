package com.pelrirex.gd.db;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * Entity of table "MESSAGE_PEER" (one row per stored item).
 */
public class MessagePeer {

    Long id;
    String msg_id;
    String uid;
    String uid_from;
    String uid_to;
    String uid_from_to;
    String time;
    String type;
    String content;
    String image_url;
    String unread;
    String isresponse;
    String is_group;
    String jifen;
    String state;
    String id_local;
    String extra_json;

    public MessagePeer() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Sets MSG_ID. */
    public void setMsgId(String msg_id) {
        this.msg_id = msg_id;
    }

    /** Returns MSG_ID. */
    public String getMsgId() {
        return msg_id;
    }

    /** Sets UID. */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** Sets UID_FROM. */
    public void setUidFrom(String uid_from) {
        this.uid_from = uid_from;
    }

    /** Sets UID_TO. */
    public void setUidTo(String uid_to) {
        this.uid_to = uid_to;
    }

    /** Sets UID_FROM_TO. */
    public void setUidFromTo(String uid_from_to) {
        this.uid_from_to = uid_from_to;
    }

    /** Returns UID_FROM_TO. */
    public String getUidFromTo() {
        return uid_from_to;
    }

    /** Sets TIME. */
    public void setTime(String time) {
        this.time = time;
    }

    /** Returns TIME. */
    public String getTime() {
        return time;
    }

    /** Sets TYPE. */
    public void setType(String type) {
        this.type = type;
    }

    /** Returns TYPE. */
    public String getType() {
        return type;
    }

    /** Sets CONTENT. */
    public void setContent(String content) {
        this.content = content;
    }

    /** Returns CONTENT. */
    public String getContent() {
        return content;
    }

    /** Sets IMAGE_URL. */
    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    /** Sets UNREAD. */
    public void setUnread(String unread) {
        this.unread = unread;
    }

    /** Returns UNREAD. */
    public String getUnread() {
        return unread;
    }

    /** Sets ISRESPONSE. */
    public void setIsresponse(String isresponse) {
        this.isresponse = isresponse;
    }

    /** Sets IS_GROUP. */
    public void setIsGroup(String is_group) {
        this.is_group = is_group;
    }

    /** Sets JIFEN. */
    public void setJifen(String jifen) {
        this.jifen = jifen;
    }

    /** Sets STATE. */
    public void setState(String state) {
        this.state = state;
    }

    /** Sets ID_LOCAL. */
    public void setIdLocal(String id_local) {
        this.id_local = id_local;
    }

    /** Sets EXTRA_JSON. */
    public void setExtraJson(String extra_json) {
        this.extra_json = extra_json;
    }

    /** Returns EXTRA_JSON. */
    public String getExtraJson() {
        return extra_json;
    }
}
