package com.example.hybrid.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.example.hybrid.db.HybridCookie;
import com.example.hybrid.db.HybridSpCache;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Web请求同步Cookies: writes the cached web log-in cookies of a page's host into the web view's
 * cookie store and gives them as an extra "Cookie" header for the first load.
 */
public class HybridAutoLoginManager {
    private static HybridAutoLoginManager instance;
    private final CookieManager mCookieManager;
    private String mLastUrl;

    private HybridAutoLoginManager(Context context) {
        mCookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(context);
    }

    public static HybridAutoLoginManager getInstance(Context context) {
        synchronized (HybridAutoLoginManager.class) {
            if (instance == null) {
                instance = new HybridAutoLoginManager(context);
            }
        }
        return instance;
    }

    /**
     * 同步Cookies: each cached cookie whose domain matches the URL's host is set for that URL.
     */
    public void synCookies(String url) {
        mLastUrl = url;
        String cookies = getCookieStr(url);
        if (TextUtils.isEmpty(cookies)) {
            return;
        }
        for (String cookie : cookies.split("; ")) {
            mCookieManager.setCookie(url, cookie);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * "name=value; ..." of the cached cookies that belong to the URL's host (empty when none).
     */
    public String getCookieStr(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        StringBuilder sb = new StringBuilder();
        List<HybridCookie> cookies = HybridSpCache.getItemCookie();
        if (cookies == null || host == null) {
            return "";
        }
        long now = System.currentTimeMillis() / 1000;
        for (HybridCookie cookie : cookies) {
            if (cookie == null || TextUtils.isEmpty(cookie.getName())) {
                continue;
            }
            String domain = cookie.getDomain() == null ? "" : cookie.getDomain().replaceFirst("^\\.", "");
            boolean expired = !TextUtils.isEmpty(cookie.getExpire_at()) && TextUtils.isDigitsOnly(cookie.getExpire_at())
                    && Long.parseLong(cookie.getExpire_at()) < now;
            if (!expired && (domain.isEmpty() || host.equals(domain) || host.endsWith("." + domain))) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Headers sent with the first load of the last synced page: its cookies.
     */
    public Map<String, String> getExtraHeader() {
        Map<String, String> headers = new HashMap<>();
        String cookies = getCookieStr(mLastUrl);
        if (!TextUtils.isEmpty(cookies)) {
            headers.put("Cookie", cookies);
        }
        return headers;
    }

    /**
     * 删除所有Cookies.
     */
    public void clearCookies() {
        mCookieManager.removeAllCookie();
        mCookieManager.removeSessionCookie();
    }
}
