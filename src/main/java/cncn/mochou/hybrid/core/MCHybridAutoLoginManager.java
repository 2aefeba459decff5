/*
 * Copies a cached session id into the web view's cookie store before a page load. One shared
 * instance holds the cookie manager and a working list, and it is created on the first getInstance
 * call using that caller's context. synCookies reloads the list from MCHybridSpCache, picks an
 * entry and writes it as a PHPSESSID cookie for the URL. clearCookies removes every cookie from
 * the manager.
 */
package cncn.mochou.hybrid.core;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cncn.mochou.hybrid.db.MCHybridCookie;
import cncn.mochou.hybrid.db.MCHybridSpCache;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Web请求同步Cookies
 */
public class MCHybridAutoLoginManager {

    private static MCHybridAutoLoginManager instance;
    private final List<MCHybridCookie> mHybridCookies = new ArrayList<>();
    private final CookieManager mCookieManager;

    /**
     * 初始化CookieSyncManager.
     *
     * @param context Context
     */
    private MCHybridAutoLoginManager(Context context) {
        mCookieManager = CookieManager.getInstance();
        CookieSyncManager.createInstance(context);
    }

    /**
     * 单例模式.
     *
     * @param context Context
     */
    public static MCHybridAutoLoginManager getInstance(Context context) {
        // The null check and the creation run under the class lock, so concurrent first calls
        // still create a single instance; contexts passed on later calls are ignored.
        synchronized (MCHybridAutoLoginManager.class) {
            if (instance == null) {
                instance = new MCHybridAutoLoginManager(context);
            }
        }
        return instance;
    }

    /**
     * 同步Cookies.
     * <p/>
     * 取缓存的Cookie，写入CookieManager.
     *
     * @param url String
     */
    public void synCookies(String url) {
        /*match cookies*/
        final MCHybridCookie cookie = matchCookie(url);
        if (cookie != null) {
            /*save MCHybridCookie*/
            mCookieManager.setCookie(url, getCookieStr(cookie));
        }
    }

    /**
     * 获取Cookies.
     *
     * @param cookie MCHybridCookie
     * @return String
     */
    public String getCookieStr(MCHybridCookie cookie) {
        StringBuilder cookieStr = new StringBuilder();
        // Example: a session id of "a b" encodes to PHPSESSID=a+b, while a null cookie yields an
        // empty string.
        if (cookie != null) {
            /*session_id经URLEncoder.encode编码后写入*/
            cookieStr.append("PHPSESSID").append("=").append(URLEncoder.encode(cookie.session_id));
        } else {
            cookieStr.append("");
        }

        return cookieStr.toString();
    }

    /**
     * 取缓存的Cookie；url含host时取第一个匹配项，否则取第一个.
     *
     * @param url String
     * @return MCHybridCookie
     */
    private MCHybridCookie matchCookie(String url) {
        // cookieIsNull empties the list and refills it with the one cached cookie, so the list
        // holds exactly one entry here and reflects the cache at this moment.
        if (cookieIsNull().size() > 0) {
            MCHybridCookie cookie = null;
            String host = Uri.parse(url).getHost();
            // With a non-empty host the loop takes index 0 and stops; otherwise the fallback also
            // takes index 0. Either way the result is the first entry.
            for (int i = 0; i < mHybridCookies.size(); i++) {
                if (!TextUtils.isEmpty(host)) {
                    cookie = mHybridCookies.get(i);
                    break;
                }
            }
            if (cookie == null) cookie = mHybridCookies.get(0);
            return cookie;
        } else {
            return null;

        }
    }

    private List<MCHybridCookie> cookieIsNull() {
        if (mHybridCookies != null && mHybridCookies.size() > 0) {
            mHybridCookies.clear();
        }
        mHybridCookies.add(MCHybridSpCache.getHybridCookie());
        return mHybridCookies;
    }

    /**
     * 删除所有Cookies.
     */
    public void clearCookies() {
        mCookieManager.removeAllCookie();
        mCookieManager.removeSessionCookie();
    }

}
