/*
 * Stores one morning-report entry as a plain bean; the constructor and setters copy values in
 * unchanged. The id is a boxed Long that can be null, while msg_id, type and unread are primitives
 * that default to 0.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

/**
 * 早报 (a morning report entry), stored per user.
 */
public class ZaoBaoInfo extends BaseInfo {

    /**
     * id is boxed and nullable, but msg_id is a primitive long, so the two behave differently when
     * unset.
     */
    private Long id;
    private long msg_id;
    private String user_id;
    private int type;
    private String title;
    private String content;
    /**
     * Image address field named img here, whereas MessageBusiness names the same kind of field
     * image_url; map them by hand when converting.
     */
    private String img;
    private String link;
    private String time;
    private int unread;

    public ZaoBaoInfo() {
    }

    /**
     * title, content, img, link and time are adjacent Strings, so swapped arguments compile but
     * fill the wrong fields.
     */
    public ZaoBaoInfo(Long id, long msg_id, String user_id, int type, String title, String content, String img, String link, String time, int unread) {
        this.id = id;
        this.msg_id = msg_id;
        this.user_id = user_id;
        this.type = type;
        this.title = title;
        this.content = content;
        this.img = img;
        this.link = link;
        this.time = time;
        this.unread = unread;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public int getUnread() {
        return unread;
    }

    /**
     * Stores any int unchanged; unread is not limited to particular values here.
     */
    public void setUnread(int unread) {
        this.unread = unread;
    }
}
