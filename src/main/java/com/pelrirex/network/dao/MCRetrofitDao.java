/*
 * Builds a Retrofit instance for the configured base URL. It combines an OkHttp client, which uses
 * the timeouts from NetWorkConfig, the header and logging interceptor and the per-host cookie jar,
 * with the custom Gson converter and the RxJava call adapter. Each buildRetrofit call creates a
 * new client, cookie jar and Retrofit, so cookies are not shared between instances.
 */
package com.pelrirex.network.dao;

import com.pelrirex.network.utils.NetWorkConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class MCRetrofitDao {
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private Retrofit mRetrofit;

    public static Retrofit buildRetrofit(RetrofitDao.IBuildPublicParams iBuildPublicParams) {
        MCRetrofitDao mcRetrofitDao = new MCRetrofitDao(iBuildPublicParams);
        return mcRetrofitDao.mRetrofit;
    }

    private MCRetrofitDao(RetrofitDao.IBuildPublicParams iBuildPublicParams) {
        // mRetrofit is an instance field of a newly made object, so it is always null here and
        // this block runs on every construction.
        if (mRetrofit == null) {
            // Fails before anything is built when no config is set, so getMcConfig must return
            // non-null before the first call.
            if(NetWorkConfig.getMcConfig() == null){
                throw new RuntimeException("莫愁网络模块必须设置在Application处设置请求地址");
            }

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(NetWorkConfig.getConnectTimeout(), TimeUnit.SECONDS)
                    .writeTimeout(NetWorkConfig.getWriteTimeout(), TimeUnit.SECONDS)
                    .readTimeout(NetWorkConfig.getReadTimeout(), TimeUnit.SECONDS)
                    .addInterceptor(new HttpInterceptor(iBuildPublicParams))
                    .cookieJar(new CnCnCookieJar())
                    .build();

            Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();
            //默认是rxjava
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(NetWorkConfig.getMcConfig().MC_BASE_URL)//get base url
                    .addConverterFactory(CnCnConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(okHttpClient)
                    .build();
        }
    }
}
