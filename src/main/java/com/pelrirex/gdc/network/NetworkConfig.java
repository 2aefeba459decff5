/*
 * Process-wide holders for the base URL and the HTTP cache that RetrofitFactory reads when it
 * builds its client. Both must be set before the first ApiClient.getApi call to take effect.
 */
package com.pelrirex.gdc.network;

import android.os.Environment;

import java.io.File;

import okhttp3.Cache;

/**
 * 网络配置：请求地址和缓存
 */
public class NetworkConfig {
    private static String baseUrl;
    private static Cache cache;

    /**
     * 设置请求地址
     */
    public static void setBaseUrl(String baseUrl) {
        NetworkConfig.baseUrl = baseUrl;
    }


    /**
     * 设置缓存
     */
    public static void setCache(File httpCacheDir, long size) {
        NetworkConfig.cache = new Cache(httpCacheDir, size);
    }

    /**
     * 获得缓存
     */
    public static Cache getCache() {
        if (cache == null) {
            File cacheDir = new File(Environment.getExternalStorageDirectory(), "ReceivableSDKCache");
            // Without a call to setCache, a cache of 1024 * 1024 * 100 = 104,857,600 bytes is
            // created in a folder on external storage.
            cache = new Cache(cacheDir, 1024 * 1024 * 100);
        }
        return cache;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
