/*
 * Holds one notice as a plain bean; the constructor and setters copy values in unchanged and the
 * getters return them. The ids msg_id and id and the int st are primitives that default to 0,
 * while every string field, including the raw extraJson text, defaults to null.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

/**
 * 消息提醒 (a notice: class t1/t2, content ct, state st), stored per user.
 */
public class MessageNotice extends BaseInfo {

    /**
     * Primitive longs, so a notice built with the no-argument constructor reports 0 for both ids
     * rather than null.
     */
    private long id;
    private long msg_id;
    private String user_id;
    /**
     * Three separate user-style strings (pid, uid, fuid) besides user_id; no method here relates
     * them, so each must be set on its own.
     */
    private String pid;
    private String uid;
    private String fuid;
    private String t;
    private String t1;
    private String t2;
    private String ct;
    /**
     * Primitive int, so an unset value reads as 0 rather than null.
     */
    private int st;
    private String time;
    /**
     * Kept as raw text: nothing in this class parses or checks the JSON, so readers must parse it
     * themselves and handle null or malformed content.
     */
    private String extraJson;

    public MessageNotice() {
    }

    /**
     * Argument order matches field order; apart from id, msg_id and st all are Strings, so swapped
     * string arguments compile unnoticed.
     */
    public MessageNotice(long id, long msg_id, String user_id, String pid, String uid, String fuid, String t, String t1, String t2, String ct, int st, String time, String extraJson) {
        this.id = id;
        this.msg_id = msg_id;
        this.user_id = user_id;
        this.pid = pid;
        this.uid = uid;
        this.fuid = fuid;
        this.t = t;
        this.t1 = t1;
        this.t2 = t2;
        this.ct = ct;
        this.st = st;
        this.time = time;
        this.extraJson = extraJson;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public void setExtraJson(String extraJson) {
        this.extraJson = extraJson;
    }
}
