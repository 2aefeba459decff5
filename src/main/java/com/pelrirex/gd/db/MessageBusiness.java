package com.pelrirex.gd.db;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * Entity of table "MESSAGE_BUSINESS" (one row per stored item).
 */
public class MessageBusiness {

    Long id;
    String msg_id;
    String uid;
    String type;
    String content;
    String link_txt;
    String image_url;
    String unread;
    String time;
    String title;
    String link;
    String pinned;
    String pinned_expired_at;

    public MessageBusiness() {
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

    /** Sets LINK_TXT. */
    public void setLinkTxt(String link_txt) {
        this.link_txt = link_txt;
    }

    /** Returns LINK_TXT. */
    public String getLinkTxt() {
        return link_txt;
    }

    /** Sets IMAGE_URL. */
    public void setImageUrl(String image_url) {
        this.image_url = image_url;
    }

    /** Returns IMAGE_URL. */
    public String getImage() {
        return image_url;
    }

    /** Sets UNREAD. */
    public void setUnread(String unread) {
        this.unread = unread;
    }

    /** Returns UNREAD. */
    public String getUnread() {
        return unread;
    }

    /** Sets TIME. */
    public void setTime(String time) {
        this.time = time;
    }

    /** Returns TIME. */
    public String getTime() {
        return time;
    }

    /** Sets TITLE. */
    public void setTitle(String title) {
        this.title = title;
    }

    /** Returns TITLE. */
    public String getTitle() {
        return title;
    }

    /** Sets LINK. */
    public void setLink(String link) {
        this.link = link;
    }

    /** Returns LINK. */
    public String getUrl() {
        return link;
    }

    /** Sets PINNED. */
    public void setPinned(String pinned) {
        this.pinned = pinned;
    }

    /** Sets PINNED_EXPIRED_AT. */
    public void setPinnedExpiredAt(String pinned_expired_at) {
        this.pinned_expired_at = pinned_expired_at;
    }
}
