/*
 * Stores one pinned message as a plain bean with a boxed id, an int type and text fields, all set
 * and read unchanged through the constructor or accessors.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

/**
 * 置顶消息 (a message pinned on top), stored per user.
 */
public class MessageTop extends BaseInfo {

    /**
     * Boxed, so null until assigned, whereas type below is a primitive that defaults to 0.
     */
    private Long id;
    private String user_id;
    private int type;
    private String title;
    private String content;
    private String link;
    private String time;

    public MessageTop() {
    }

    /**
     * title, content, link and time are adjacent Strings; swapped arguments compile but fill the
     * wrong fields.
     */
    public MessageTop(Long id, String user_id, int type, String title, String content, String link, String time) {
        this.id = id;
        this.user_id = user_id;
        this.type = type;
        this.title = title;
        this.content = content;
        this.link = link;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
