/*
 * Shared, stateless Func1 that casts each item to LoginInfo and passes it to
 * ApiObservables.fetchAccount. wrapAuthenticated uses it to move from the current user to the
 * RealAuthInfo lookup.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.model.LoginInfo;

import rx.functions.Func1;

final class AccountMapper implements Func1 {
    private static final AccountMapper INSTANCE = new AccountMapper();

    private AccountMapper() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object call(Object loginInfo) {
        return ApiObservables.fetchAccount((LoginInfo) loginInfo);
    }

}
