/*
 * Stateless singleton Func1 used in fetchUser. It passes each LoginInfo, which may be null, to
 * ApiObservables.ensureUserInfo so that a missing one is fetched and saved.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.model.LoginInfo;

import rx.functions.Func1;

final class UserInfoMapper implements Func1 {
    private static final UserInfoMapper INSTANCE = new UserInfoMapper();

    private UserInfoMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object loginInfo) {
        return ApiObservables.ensureUserInfo((LoginInfo) loginInfo);
    }

}
