package com.pelrirex.network.dao;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelrirex.network.utils.NetWorkConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

/**
 * Builds the Retrofit of the v3 REST API (base URL from NetWorkConfig), with the logging
 * interceptor that adds the caller's public headers, an in-memory cookie jar and the CnCn
 * converter.
 */
public class RetrofitDao {

    /**
     * Adds the headers every request of one API carries.
     */
    public interface IBuildPublicParams {
        Request.Builder builderPubHeader(Request.Builder builder);
    }

    public static Retrofit buildRetrofit(IBuildPublicParams iBuildPublicParams) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(NetWorkConfig.getConnectTimeout(), TimeUnit.SECONDS)
                .writeTimeout(NetWorkConfig.getWriteTimeout(), TimeUnit.SECONDS)
                .readTimeout(NetWorkConfig.getReadTimeout(), TimeUnit.SECONDS)
                .addInterceptor(new HttpInterceptor(iBuildPublicParams))
                .cookieJar(new CnCnCookieJar())
                .build();
        Gson gson = new GsonBuilder().create();
        return new Retrofit.Builder()
                .baseUrl(NetWorkConfig.getBaseUrl())
                .addConverterFactory(CnCnConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
    }
}
