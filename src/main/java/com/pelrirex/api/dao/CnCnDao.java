/*
 * Lazily builds one shared ApiService through RetrofitDao and gives it a header hook. The hook
 * adds an Accept header carrying the app version, adds a form Content-Type when none is set, and
 * adds a Bearer token whenever TokenManager holds one.
 */
package com.pelrirex.api.dao;

import android.text.TextUtils;

import com.pelrirex.api.manager.TokenManager;
import com.pelrirex.api.manager.model.TokenInfo;
import com.pelrirex.network.dao.RetrofitDao;
import com.pelrirex.network.utils.AppContext;

import okhttp3.Request;

public class CnCnDao {
    /**
     * volatile makes the double-checked lock publish a fully built service to other threads.
     */
    private static volatile ApiService instance;

    public static ApiService getApiService(){
        if(instance ==null){
            synchronized (CnCnDao.class) {
                if (instance == null) {
                instance= RetrofitDao.buildRetrofit(new RetrofitDao.IBuildPublicParams() {
                    @Override
                    public Request.Builder builderPubHeader(Request.Builder builder) {
                        return builderHeader(builder);
                    }
                }).create(ApiService.class);
                }
            }
        }
        return instance;
    }
    /**
     * 组装Header
     * @return
     */
    private  static Request.Builder builderHeader(Request.Builder builder){
        builder.addHeader("Accept", "cncn-net+json; version=" +
                AppContext.APP_VERSION_NAME);

        Request request = builder.build();
        // build() is called here only to read the headers already set; the builder stays usable
        // afterwards.
        String contentType = request.header("Content-Type");
        if (TextUtils.isEmpty(contentType)) {
            builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
        }
        // TokenManager is read each time this hook runs, not captured when the service is built.
        TokenInfo tokenInfo = TokenManager.getInstance().getTokenInfo();
        if(tokenInfo != null){
            builder.addHeader("Authorization", "Bearer " + tokenInfo.access_token);
        }
        return builder;
    }
}
