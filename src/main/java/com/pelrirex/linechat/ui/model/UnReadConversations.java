/*
 * Holds a list of conversation records; the list is null until setUnreadInfoList assigns it, and
 * the getter returns that same list.
 */
package com.pelrirex.linechat.ui.model;

import com.pelrirex.linechat.greendao.db.ConversationListInfo;

import java.util.List;

public class UnReadConversations extends LineChatBaseInfo {

    private List<ConversationListInfo> unread_info_list;

    public List<ConversationListInfo> getUnreadInfoList() {
        return unread_info_list;
    }

    public void setUnreadInfoList(List<ConversationListInfo> unreadInfoList) {
        this.unread_info_list = unreadInfoList;
    }
}
