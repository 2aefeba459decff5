/*
 * Builds the RxJava pipelines that API calls run through. Each call first resolves the current
 * user: fetchUser fails with ResultException when no one is logged in, and it syncs and stores a
 * LoginInfo when the session holds none. wrapRequest then adds response unwrapping, the -106
 * retry, error mapping and delivery on the main thread. wrapAuthenticated checks RealAuthInfo
 * first and adds no retry or error mapping.
 */
package com.pelrirex.gdc.network;

import com.pelrirex.gdc.app.AppHolder;
import com.pelrirex.gdc.model.ApiResponse;
import com.pelrirex.gdc.model.LoginInfo;
import com.pelrirex.gdc.model.RealAuthInfo;
import com.pelrirex.gdc.exception.ErrorResponseException;
import com.pelrirex.gdc.exception.ResultException;
import com.pelrirex.gdc.service.PayApi;
import com.pelrirex.gdc.service.SessionManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ApiObservables {

    protected static Observable<LoginInfo> fetchUserStream() {
        return fetchUser().flatMap(ProfileMapper.getInstance());
    }

    /**
     * 获得用户信息
     */
    public static Observable<LoginInfo> fetchUser() {
        return getCurrentUser()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(UserInfoMapper.getInstance())
                .observeOn(Schedulers.io());
    }

    static Observable ensureUserInfo(final LoginInfo state) {
        // A null state means AppHolder reports a login but SessionManager holds no LoginInfo.
        // syncLogin with the app key fetches one, and doOnNext saves it before it flows on.
        return state == null ? PayApi.syncLogin(SessionManager.getInstance().getAppKey()).doOnNext(UserInfoSaver.getInstance()) : Observable.just(state);
    }

    /**
     * The retry and error mapping run on the io scheduler, so a login refresh on code -106 stays
     * off the main thread. Only the final result moves to the main thread.
     */
    public static <T> Observable<T> wrapWithRetry(Observable<T> request) {
        return request
                .observeOn(Schedulers.io())
                .retryWhen(ApiErrors.retryHandler())
                .onErrorResumeNext(ApiErrors.errorHandler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static Observable<LoginInfo> getCurrentUser() {
        return !AppHolder.isLoggedIn() ? Observable.error(new ResultException()) : Observable.just(SessionManager.getInstance().getLoginInfo());
    }

    /**
     * The request is subscribed only after the user is resolved. Each retry resubscribes the whole
     * chain, so the user check runs again before the request is resent.
     */
    public static <T> Observable<T> wrapRequest(final Observable<ApiResponse<T>> request) {
        return ApiObservables.wrapWithRetry(
                fetchUser()
                        .flatMap(ObservableBinder.create(request))
                        .flatMap(ApiErrors.responseExtractor())
        );
    }

    static void saveUserInfo(LoginInfo loginInfo) {
        SessionManager.getInstance().setLoginInfo(loginInfo);
    }

    static Observable passUserInfo(Observable request, final LoginInfo loginInfo) {
        return request;
    }

    public static <T> Observable<T> wrapAuthenticated(final Observable<ApiResponse<T>> request) {
        return ApiObservables.fetchUser()
                .flatMap(AccountMapper.getInstance())
                .observeOn(Schedulers.io())
                .flatMap(AccountCheckMapper.create(request))
                .flatMap(ApiErrors.responseExtractor());
    }

    static Observable fetchAccount(final LoginInfo loginInfo) {
        return PayApi.getRealAuth();
    }

    static Observable fetchProfile(final LoginInfo loginInfo) {
        return SessionManager.getInstance().refreshLogin();
    }

    static Observable checkAccount(final Observable request, final RealAuthInfo authInfo) {
        // ErrorResponseException is not an ApiException, and this chain has no errorHandler, so
        // ResultSubscriber receives it as code 65800 with its message.
        if (!authInfo.isAuthorized()) {
            return Observable.error(new ErrorResponseException(0, ""));
        }

        return request;
    }
}
