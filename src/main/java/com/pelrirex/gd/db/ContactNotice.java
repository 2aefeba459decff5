package com.pelrirex.gd.db;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * Entity of table "CONTACT_NOTICE" (one row per stored item).
 */
public class ContactNotice {

    Long id;
    String msg_id;
    String uid;
    String pid;
    String time;
    String class1;
    String class2;
    String content;
    String stat_local;
    String stat_online;
    String title;

    public ContactNotice() {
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

    /** Sets UID. */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** Sets PID. */
    public void setPid(String pid) {
        this.pid = pid;
    }

    /** Sets TIME. */
    public void setTime(String time) {
        this.time = time;
    }

    /** Sets CLASS1. */
    public void setClass1(String class1) {
        this.class1 = class1;
    }

    /** Sets CLASS2. */
    public void setClass2(String class2) {
        this.class2 = class2;
    }

    /** Sets CONTENT. */
    public void setContent(String content) {
        this.content = content;
    }

    /** Sets STAT_LOCAL. */
    public void setStatLocal(String stat_local) {
        this.stat_local = stat_local;
    }

    /** Sets STAT_ONLINE. */
    public void setStatOnline(String stat_online) {
        this.stat_online = stat_online;
    }

    /** Sets TITLE. */
    public void setTitle(String title) {
        this.title = title;
    }
}
