/*
 * Stateless singleton Action1 that doOnNext runs after a login sync. It stores each emitted
 * LoginInfo in SessionManager through ApiObservables.saveUserInfo.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.model.LoginInfo;

import rx.functions.Action1;

final class UserInfoSaver implements Action1 {
    private static final UserInfoSaver INSTANCE = new UserInfoSaver();

    private UserInfoSaver() {
    }

    public static Action1 getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Object loginInfo) {
        ApiObservables.saveUserInfo((LoginInfo) loginInfo);
    }
}
