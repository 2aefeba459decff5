package com.pelrirex.api.manager.model.peer;

import com.pelrirex.api.BaseInfo;

/**
 * Answer to a friend request: the id of the request message.
 */
public class PeerFriendVerifyInfo extends BaseInfo {
    public int msgid;
}
