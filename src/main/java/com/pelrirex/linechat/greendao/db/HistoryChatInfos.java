package com.pelrirex.linechat.greendao.db;

import java.util.List;

/**
 * One page of a conversation's history (answer 778); ended is "1" when no older chats remain.
 */
public class HistoryChatInfos {
    private String ended;
    private List<ChatInfo> msgs;

    public String getEnded() {
        return ended;
    }

    public List<ChatInfo> getMsgs() {
        return msgs;
    }
}
