/*
 * Func1 that returns the request observable it holds, by way of ApiObservables.passUserInfo,
 * whatever LoginInfo it receives. wrapRequest uses it so that the request is subscribed only after
 * the current user has been resolved.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.model.LoginInfo;

import rx.Observable;
import rx.functions.Func1;

final class ObservableBinder implements Func1 {
    private final Observable observable;

    private ObservableBinder(Observable observable) {
        this.observable = observable;
    }

    public static Func1 create(Observable observable) {
        return new ObservableBinder(observable);
    }

    @Override
    public Object call(Object profile) {
        return ApiObservables.passUserInfo(observable, (LoginInfo) profile);
    }
}
