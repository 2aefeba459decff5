/*
 * Keeps cookies in memory per host for the OkHttp client: the cookies from each response replace
 * the list held for that host, and that list is returned for later requests to the same host, with
 * every cookie logged in both directions.
 */
package com.pelrirex.network.dao;

import com.pelrirex.network.utils.NetWorkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import retrofit2.Retrofit;

public class CnCnCookieJar implements CookieJar {

    private final static String TAG = Retrofit.class.getSimpleName();

    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();


    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // This replaces the list rather than merging into it, so cookies missing from the latest
        // response are dropped; the key is the host alone, ignoring path and port.
        cookieStore.put(url.host(), cookies);

        NetWorkLog.d(TAG,"Request URL:" + url.host());
        for (Cookie c : cookies) {
            NetWorkLog.d(TAG, c.name() + ":" + c.value());
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {

        List<Cookie> cookies = cookieStore.get(url.host());

        NetWorkLog.d(TAG,"Request URL:" + url.host());
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                NetWorkLog.d(TAG, cookie.name() + ": " + cookie.value());
            }
            return cookies;
        }
        return new ArrayList<Cookie>();
    }
}
