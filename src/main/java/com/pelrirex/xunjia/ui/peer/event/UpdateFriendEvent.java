/*
 * Carries a change to the relationship with one contact: the contact's uid, the new relation code
 * and the kind of change.
 */
package com.pelrirex.xunjia.ui.peer.event;

import com.pelrirex.api.BaseInfo;

/**
 * 更改联系人
 */

public class UpdateFriendEvent extends BaseInfo {
    public String uid;
    public FriendStatus friendStatus;
    public int relation;//更改后关系

    public UpdateFriendEvent(String uid,int relation,FriendStatus friendStatus) {
        this.uid = uid;
        this.relation = relation;
        this.friendStatus = friendStatus;
    }

    /**
     * Each constant holds a Chinese label that getName() returns.
     */
    public enum FriendStatus{
        DELETE_FRIEND("删除好友"),
        UPDATE_FRIEND("添加好友"),
        AGREE_FRIEND("同意");

        private String name;

        FriendStatus(String name) {
            this.name = name;
        }

        public String getName(){
            return name;
        }
    }
}
