/*
 * Builds a second lazily created ApiService, separate from CnCnDao's. Its header hook adds only
 * the Authorization value that TokenManager supplies.
 */
package com.pelrirex.api.dao;

import com.pelrirex.api.manager.TokenManager;
import com.pelrirex.network.dao.RetrofitDao;

import okhttp3.Request;

public final class NewDao {
    private static volatile ApiService mApiService;

    public static ApiService getApiService(){
        if(mApiService == null){
            // Locks on CnCnDao.class, the same monitor CnCnDao uses, so the first builds of the
            // two services cannot run at once.
            synchronized (CnCnDao.class){
                if(mApiService == null){
                    mApiService = RetrofitDao.buildRetrofit(new RetrofitDao.IBuildPublicParams() {
                        @Override
                        public Request.Builder builderPubHeader(Request.Builder builder) {
                            return builderPublicParams(builder);
                        }
                    }).create(ApiService.class);
                }
            }
        }
        return mApiService;
    }

    private static Request.Builder builderPublicParams(Request.Builder builder){
        builder.addHeader("Authorization", TokenManager.getInstance().getAuthorization());
        return builder;
    }
}
