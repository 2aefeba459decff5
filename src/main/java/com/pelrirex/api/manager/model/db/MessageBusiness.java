/*
 * Carries one message-centre business message as a plain bean whose constructor and setters store
 * values unchanged. Every id and counter is a primitive, so a bean from the no-argument
 * constructor reads 0 for id, msg_id, type and unread and null for every string.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

/**
 * 业务消息 (business message of the message centre), stored per user.
 */
public class MessageBusiness extends BaseInfo {

    /**
     * Two separate long ids; neither getter nor setter ties id to msg_id, so a caller must set
     * each one.
     */
    private long id;
    private long msg_id;
    private String uid;
    private String user_id;
    /**
     * Plain int with no check or named constants here; any value is accepted.
     */
    private int type;
    private String title;
    private String content;
    private String image_url;
    private String link;
    private String link_txt;
    private String time;
    /**
     * Int, not boolean; setUnread stores whatever number it is given, without range checks.
     */
    private int unread;

    public MessageBusiness() {
    }

    /**
     * Arguments follow field order; title, content, image_url, link, link_txt and time are
     * adjacent Strings, so swapping any two still compiles and fills the wrong fields.
     */
    public MessageBusiness(long id, long msg_id, String uid, String user_id, int type, String title, String content, String image_url, String link, String link_txt, String time, int unread) {
        this.id = id;
        this.msg_id = msg_id;
        this.uid = uid;
        this.user_id = user_id;
        this.type = type;
        this.title = title;
        this.content = content;
        this.image_url = image_url;
        this.link = link;
        this.link_txt = link_txt;
        this.time = time;
        this.unread = unread;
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

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink_txt() {
        return link_txt;
    }

    public void setLink_txt(String link_txt) {
        this.link_txt = link_txt;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
