/*
 * Holds the display data for one conversation row, such as its title, preview text, time, icon,
 * unread count, link, uid, thumbnail URL, stored conversation record, message id and subtype. Rows
 * sort newest first. The constructor sets every field. Title, content, time, unread count,
 * thumbnail URL, stored record and message id also have setters, so a row can be updated in place
 * instead of rebuilt.
 */
package com.pelrirex.xunjia.ui.message.base;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;

/**
 * 会话信息
 */

public class WithChatInfo extends BaseInfo implements Comparable {

    private String title;
    private String content;
    /**
     * Sort key for compareTo; changing it through setTime does not reorder an already sorted list,
     * so sort again afterwards.
     */
    private long time;
    private int smallIconId;
    private int unReadNum;
    private TypeBusMsg typeBusMsg;
    private String linkUrl;
    private String uid;
    private String smallUrl;
    private ConversationListInfo conversationListInfo;
    private String msgId;
    private int subType;

    public WithChatInfo(String title, String content, long time, int smallIconId, int unReadNum, TypeBusMsg typeBusMsg, String linkUrl, String uid, String smallUrl, ConversationListInfo conversationListInfo, String msgId, int subType) {
        this.title = title;
        this.content = content;
        this.time = time;
        this.smallIconId = smallIconId;
        this.unReadNum = unReadNum;
        this.typeBusMsg = typeBusMsg;
        this.linkUrl = linkUrl;
        this.uid = uid;
        this.smallUrl = smallUrl;
        this.conversationListInfo = conversationListInfo;
        this.msgId = msgId;
        this.subType = subType;
    }

    /**
     * Leaves msgId null and subType 0 for callers that have neither value.
     */
    public WithChatInfo(String title, String content, long time, int smallIconId, int unReadNum, TypeBusMsg typeBusMsg, String linkUrl, String uid, String smallUrl, ConversationListInfo conversationListInfo) {
        this(title, content, time, smallIconId, unReadNum, typeBusMsg, linkUrl, uid, smallUrl, conversationListInfo, null, 0);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public int getSmallIconId() {
        return smallIconId;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public TypeBusMsg getTypeBusMsg() {
        return typeBusMsg;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public ConversationListInfo getConversationListInfo() {
        return conversationListInfo;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getSubType() {
        return subType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public void setSmallUrl(String smallUrl) {
        this.smallUrl = smallUrl;
    }

    public void setConversationListInfo(ConversationListInfo conversationListInfo) {
        this.conversationListInfo = conversationListInfo;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * Orders by descending time: a row with time 200 against one with 100 returns -1, so the 200
     * row comes first; equal times return 0.
     */
    @Override
    public int compareTo(Object o) {
        // The argument must be a non-null WithChatInfo; any other type fails the cast with
        // ClassCastException, and null fails on getTime.
        WithChatInfo withChatInfo = (WithChatInfo) o;
        if (this.time > withChatInfo.getTime()) {
            return -1;
        } else if (this.time < withChatInfo.getTime()) {
            return 1;
        }
        return 0;
    }
}
