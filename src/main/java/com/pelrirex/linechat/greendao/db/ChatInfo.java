/*
 * Plain entity of one stored chat message: a field, a getter and a setter for each value, with no
 * logic. Most values are strings as received; number is a Long and is_outgoing an Integer, so both
 * can be null. The attachment list exists twice, as the string chatMedia and as the parsed list
 * media, and nothing here keeps the two in step.
 */
package com.pelrirex.linechat.greendao.db;

import com.pelrirex.linechat.ui.model.LineChatMedia;

import java.util.List;

/**
 * One chat message of the LineChat conversations (media kept as JSON in "media").
 * Stored in table "chat" of the chat database "line_chat_db" (greenDAO 3).
 */
public class ChatInfo implements java.io.Serializable {
    /**
     * Boxed Long rather than long, so null can stand for "no value yet".
     */
    Long number;
    String id;
    String cid;
    String fid;
    String ft;
    String tid;
    String tt;
    String uid;
    String text;
    String date;
    /**
     * Boxed Integer, so unboxing a null value into an int would throw.
     */
    Integer is_outgoing;
    String id_local;
    String is_read;
    String st_local;
    String chatMedia;
    /**
     * transient, so it is skipped when the object is serialized; after deserialization it is null
     * until it is set again.
     */
    transient List<LineChatMedia> media;

    public Long getNumber() {
        return number;
    }

    public void setNumber(Long number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFt() {
        return ft;
    }

    public void setFt(String ft) {
        this.ft = ft;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getIs_outgoing() {
        return is_outgoing;
    }

    public void setIs_outgoing(Integer is_outgoing) {
        this.is_outgoing = is_outgoing;
    }

    public String getId_local() {
        return id_local;
    }

    public void setId_local(String id_local) {
        this.id_local = id_local;
    }

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getSt_local() {
        return st_local;
    }

    public void setSt_local(String st_local) {
        this.st_local = st_local;
    }

    public String getChatMedia() {
        return chatMedia;
    }

    public void setChatMedia(String chatMedia) {
        this.chatMedia = chatMedia;
    }

    public List<LineChatMedia> getMedia() {
        return media;
    }

    public void setMedia(List<LineChatMedia> media) {
        this.media = media;
    }

}
