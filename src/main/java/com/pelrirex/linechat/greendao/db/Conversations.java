package com.pelrirex.linechat.greendao.db;

import java.util.List;

/**
 * The session list answered to a session-list request (514), as the chat server sends it.
 */
public class Conversations {
    private List<ConversationListInfo> conversations;

    public List<ConversationListInfo> getConversations() {
        return conversations;
    }
}
