/*
 * Stateless singleton Func1 that turns a resolved LoginInfo into SessionManager.refreshLogin
 * through ApiObservables.fetchProfile. fetchUserStream uses it to build the stream whose emission
 * triggers a retry on code -106.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.model.LoginInfo;

import rx.functions.Func1;

final class ProfileMapper implements Func1 {
    private static final ProfileMapper INSTANCE = new ProfileMapper();

    private ProfileMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object loginInfo) {
        return ApiObservables.fetchProfile((LoginInfo) loginInfo);
    }
}
