package com.pelrirex.linechat.greendao.db;

import java.util.List;

/**
 * The users answered to a user-information request (517).
 */
public class UserInfos {
    private List<UserInfo> user_list;

    public List<UserInfo> getUserList() {
        return user_list;
    }
}
