/*
 * Holds the lazily built DispatcherApi and supplies the query parameters that CommonParamsInjector
 * adds to each non-GET request. The Retrofit instance is built once, with the Gson converter, this
 * class's parameter injector and logging off. NetworkConfig must already hold a base URL at that
 * moment, or RetrofitFactory throws.
 */
package com.pelrirex.gdc.network;

import android.text.TextUtils;

import com.pelrirex.gdc.model.LoginInfo;
import com.pelrirex.gdc.converter.GsonConverterFactory;
import com.pelrirex.gdc.service.SessionManager;

import okhttp3.HttpUrl;

public class ApiClient {
    private static volatile DispatcherApi api = null;

    /**
     * Double-checked locking on the volatile field builds the client only once, even when several
     * threads arrive here first.
     */
    public static DispatcherApi getApi() {
        if (api == null) {
            synchronized (ApiClient.class) {
                if (api == null) {
                    api = RetrofitFactory.create(GsonConverterFactory.create(), CommonParamsInjector.getInstance(), false).create(DispatcherApi.class);
                }
            }
        }
        return api;
    }

    static void addCommonParams(boolean isMultipart, HttpUrl.Builder requestBuilder) {
        appendCommonParams(isMultipart, requestBuilder);
    }

    private static void appendCommonParams(boolean isMultipart, HttpUrl.Builder requestBuilder) {
        requestBuilder.addQueryParameter("ver", "1.0");
        requestBuilder.addQueryParameter("deviceType", "3");
        requestBuilder.addQueryParameter("platform", "3");

        LoginInfo loginInfo = SessionManager.getInstance().getLoginInfo();
        // The session parameters are added only when a LoginInfo with a non-empty access token
        // exists; otherwise only the three fixed parameters are sent.
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.accessToken)) {
            requestBuilder.addQueryParameter("accessToken", loginInfo.accessToken);
            requestBuilder.addQueryParameter("authenUserId", loginInfo.authenUserId);
        }
    }
}
