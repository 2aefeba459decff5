/*
 * Adapts ApiObservables.checkAccount to an RxJava Func1. Each instance holds one request
 * observable. call casts the emitted item to RealAuthInfo and returns either that request or an
 * error observable.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.model.RealAuthInfo;

import rx.Observable;
import rx.functions.Func1;

final class AccountCheckMapper implements Func1 {
    private final Observable observable;

    private AccountCheckMapper(Observable observable) {
        this.observable = observable;
    }

    public static Func1 create(Observable observable) {
        return new AccountCheckMapper(observable);
    }

    @Override
    public Object call(Object authInfo) {
        return ApiObservables.checkAccount(observable, (RealAuthInfo) authInfo);
    }
}
