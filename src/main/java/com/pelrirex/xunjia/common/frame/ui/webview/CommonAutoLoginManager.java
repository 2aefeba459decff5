/*
 * Keeps one shared manager that puts the signed-in user's login cookie into the WebView cookie
 * store and fetches fresh cookies from the server when needed. syncCookie asks findCookie for the
 * cookie whose domain equals the url's host, falling back from the held list to the stored list
 * and then to a network fetch. A valid cookie is written into CookieManager, while a missing,
 * incomplete or expired one starts loadCookieFromNet. A successful fetch replaces the held list
 * and saves it as JSON through UserStore, so a later syncCookie call writes it. The fields
 * cookies, userAgent and loggingIn are shared by every caller, and loggingIn keeps onPageStarted
 * from starting a fetch while one is running.
 */
package com.pelrirex.xunjia.common.frame.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommonAutoLoginManager {


    /**
     * Created on the first getInstance call, after which every caller shares the same cookie list,
     * user agent and fetch flag.
     */
    private static CommonAutoLoginManager instance;
    public boolean autoLoginEnabled = false;
    public boolean cookieReady = false;
    //标记是否刚登录
    private boolean loggingIn = false;

    /**
     * Null means not loaded yet: getCookies and findCookie then read the stored list, and a
     * successful fetch replaces it.
     */
    private List<Cookie> cookies;

    private String userAgent;
    private Map<String, String> extraHeaders = new HashMap<String, String>();

    private CommonAutoLoginManager() {

    }

    public static CommonAutoLoginManager getInstance() {
        if (instance == null)
            instance = new CommonAutoLoginManager();
        return instance;
    }


    /**
     * 同步cookie
     */
    public void syncCookie(Context context, String url) {

        //找出相关的Coolkie，并判断是否过时
        Cookie cookie = findCookie(context, url);

        // A null or incomplete cookie also counts as expired. loggingIn stops onPageStarted from
        // starting a second fetch, and the request callbacks clear it.
        if (isCookieExpired(cookie)) {
            loggingIn = true;
            // The fetch only stores the new cookies, so nothing is written into CookieManager on
            // this call; the next syncCookie call for the url writes them.
            loadCookieFromNet(context);
        } else
            //写入到内存中
        {
            String cookieStr = cookieToString(cookie);

            // createInstance must run before CookieSyncManager.getInstance at the end of this
            // branch, which throws otherwise.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);

            // Skips setCookie when the stored string for the url already holds the exact
            // name=value pair.
            if (!isCookieSynced(cookieManager, cookieStr, url)) {
                AppUtils.logDebug(CommonWebViewActivity.TAG, "覆盖Cookie:" + cookieStr + "  url:" + url);
                cookieManager.setCookie(url, cookieStr);//覆盖当前Cookie
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 确保Cookie是最新的
     *
     * @param newCookieStr  最新的Cookie
     */
    public boolean isCookieSynced(CookieManager cookieManager, String newCookieStr, String url) {
        // An empty new cookie counts as synced, so nothing is written when cookieToString returns
        // "". Otherwise this is false when the url has no stored cookie or the stored string lacks
        // the new text as one entry, e.g. stored "a=1; sid=x" with new "sid=x" gives true.
        boolean result = true;
        if (!TextUtils.isEmpty(newCookieStr)) {
            String historyCookie = cookieManager.getCookie(url);
            AppUtils.logDebug(CommonWebViewActivity.TAG, "Cookie比较, url:" + url);
            AppUtils.logDebug(CommonWebViewActivity.TAG, "新Cookie：" + newCookieStr);
            AppUtils.logDebug(CommonWebViewActivity.TAG, "旧Cookie：" + historyCookie);
            String[] newCookieArray = newCookieStr.split("=");
            if (!TextUtils.isEmpty(historyCookie)) {
                //存在，就需要比较
                result = false;
                // The stored header is split on semicolons and each entry trimmed, so a match
                // needs the same name and the same encoded value; a different value for the same
                // name leaves result false and the cookie is overwritten.
                for (String part : historyCookie.split(";")) {
                    if (part.trim().equals(newCookieStr))
                        result = true;
                }
            } else
                result = false;


        }
        return result;
    }


    /**
     * 清除所有Cookies
     */
    public void clearCookies(Context context) {

        // Removes persistent and session cookies from the platform store and flushes; the held
        // cookie list and the stored JSON are left as they are.
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        cookieSyncManager.sync();
    }


    /**
     * 远程读取带cookie的链接
     */
    public void loadCookieFromNet(final Context context) {
        // The user agent comes from memory first, then from UserStore, and only if both are empty
        // from a fresh WebView, which also saves it.
        if (TextUtils.isEmpty(userAgent)) {
            //可能cookie更新之前UserAgent还没有获取，就直接读取Cookie了
            loadUserAgent(context);
        }

        if (TextUtils.isEmpty(userAgent)) {
            //如果UserAgent还是空的，那么就先初始化一次
            saveUserAgent(context);
        }

        // The context is cast to Activity, so callers must pass an Activity; any other Context
        // throws ClassCastException here.
        LoadingDialog loadingDialog = new LoadingDialog((Activity) context);
        // 发送请求获取Cookie
        //需要给API传递UserAgent
        Map<String, String> params = new HashMap<>();
        params.put("user_agent", userAgent);
        //传递语言参数
        params.put("accept_language", Locale.getDefault().getLanguage());
        AppUtils.logDebug("jda", "getCookieFromNet 网络请求获取Cookie，" +
                " accept-language：" + Locale.getDefault().getLanguage());

        // Each of the failure, error-code, empty-data and success paths clears loggingIn, so
        // onPageStarted can start a fetch again afterwards.
        loadingDialog.post(ApiUrls.baseUrl + ApiUrls.cookieUrl, params, new HttpRequest.HttpCallback() {
            @Override
            public void onStatusCode(int statusCode) {
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onFailure(Exception ex) {
                loggingIn = false;
            }

            @Override
            public void onErrorCode(int errorCode) {
                loggingIn = false;
            }

            @Override
            public void onSuccess(String data) {
                // A null parse result or a missing data object ends here without touching the held
                // list.
                final CookiePicket cookiePicket = AppUtils.fromJson(data, CookiePicket.class);
                if (cookiePicket == null || cookiePicket.data == null) {
                    loggingIn = false;
                    return;
                }
                AppUtils.logDebug("jda", "getCookieFromNet 接口获取Cookie成功, 数据：" + cookiePicket.toJson());

                //打印Cookie的遍历
                for (int i = 0; cookiePicket != null && cookiePicket.data != null && i < cookiePicket.data.cookies.size(); i++) {
                    Cookie cookie = cookiePicket.data.cookies.get(i);
                    AppUtils.logDebug("jda", "expire_at" + cookie.expire_at);
                    AppUtils.logDebug("jda", "name" + cookie.name);
                    AppUtils.logDebug("jda", "value" + cookie.value);
                    AppUtils.logDebug("jda", "domain" + cookie.domain);
                }


                //先记录下来
                cookies = cookiePicket.data.cookies;

                //然后把服务器获取的值转换为相应的Json,存入本地
                saveCookieJson(context, cookieListToJson(cookiePicket.data.cookies));

                loggingIn = false;

            }


        }, true, true);
    }

    /**
     * 存储Cookie的Json
     */
    public void saveCookieJson(Context context, String json) {
        AppUtils.logDebug("cookie", "save CookieJson : " + json);
        UserStore.saveCookieJson(context, json);

    }

    /**
     * 读取键值对中的Cookie列表
     */
    public void loadCookieLocal(Context context) {
        cookies = UserStore.loadCookies(context);
    }

    /**
     * 获取并存储UserAgent
     */
    public void saveUserAgent(Context context) {
        // A throwaway WebView supplies the platform default user agent string; a WebView must be
        // created on the UI thread.
        WebView webView = new WebView(context);
        userAgent = webView.getSettings().getUserAgentString();
        AppUtils.logDebug("cookie", "save UserAgent : " + userAgent);
        UserStore.saveUserAgent(context, userAgent);

    }

    public void loadUserAgent(Context context) {
        userAgent = UserStore.loadUserAgent(context);
        AppUtils.logDebug("cookie", "load UserAgent : " + userAgent);
    }

    /**
     * 获取UserAgent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * The cookie list of the signed-in user, read from the stored one when none is held yet.
     */
    public List<Cookie> getCookies(Context context) {
        if (cookies == null) {
            loadCookieLocal(context);
        }
        return cookies;
    }

    /**
     * 设置Cookie列表
     */
    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    /**
     * 将Cookie转换为 name=value 形式的字符串
     */
    public String cookieToString(Cookie cookie) {

        // Returns an empty string for a null cookie or an empty name or value, which
        // isCookieSynced treats as already synced. The value is URL-encoded with the platform
        // default charset, e.g. name sid and value a b give sid=a+b.
        String cookieStr = "";
        if (cookie != null) {
            if (!TextUtils.isEmpty(cookie.name) && !TextUtils.isEmpty(cookie.value)) {
                cookieStr = cookie.name + "=" + URLEncoder.encode(cookie.value);
            }
            AppUtils.logVerbose("cookie", "cookieStr ：" + cookieStr);
        }
        return cookieStr;
    }


    /**
     * Runs the same login-page check as onPageStarted.
     */
    public void checkLoginUrl(Context context, String url) { onPageStarted(context, url); }

    /**
     * 打开登录页时从网络重新获取Cookie
     */
    public void onPageStarted(Context context, String url) {
        // Matches when the url contains the login page path anywhere, query strings included; a
        // fetch already in flight blocks a second one. A null url throws NullPointerException.
        if (url.contains("www.travel-portal.example/m/login") && !loggingIn)
            loadCookieFromNet(context);

    }


    /**
     * cookie 是不是失效.
     *
     * @return false == 没失效, true == 已经失效了
     */
    public boolean isCookieInvalid(Cookie cookie) {
        boolean nulldata = true;
        if (cookie != null) {
            AppUtils.logVerbose("cookie", "checkCookie---> domian:" + cookie.domain + " value:" + cookie.value + " time:" + cookie.expire_at);
            // The non-short-circuit | evaluates all three checks; the cookie counts as invalid
            // when any of name, value or expire_at is empty.
            nulldata = TextUtils.isEmpty(cookie.name) | TextUtils.isEmpty(cookie.value) | TextUtils.isEmpty(cookie.expire_at);
        }

        return nulldata;
    }

    /**
     * 判断当前cookie是否过期
     *
     * @return true == 已经过期了</br> false == 没过期
     */
    public boolean isCookieExpired(Cookie cookie) {
        boolean expired = true;
        if (!isCookieInvalid(cookie)) {
            // expire_at holds epoch seconds, compared with the current time truncated to seconds;
            // e.g. expire_at 1000 at 999.7 s compares with 999 and is not expired, while at 1000.2
            // s it is expired. A non-numeric value throws NumberFormatException.
            long ltime = Long.parseLong(cookie.expire_at);//Cookie过期时间
            AppUtils.logDebug(CommonWebViewActivity.TAG, "cookia 时间" + ltime);
            if (ltime > System.currentTimeMillis() / 1000) {//当前即将使用的Cookie没有失效的凭借就是当前的时间戳早于Cookie的过期时间
                expired = false;
            }
        }

        return expired;
    }

    /**
     * 选择当前应该用的Cookie.
     */
    private Cookie findCookie(Context context, String url) {
        // Only an exact host match counts, so a cookie for a parent domain does not match a
        // subdomain and the first cookie is returned instead.
        Cookie result = null;

        if (cookies == null) {
            loadCookieLocal(context);
            AppUtils.logDebug("cookie", "cookie do local load");
        }

        // Still null after the store was read: a fetch starts and null is returned, which
        // syncCookie treats as expired.
        if (cookies == null) {
            //本地读不到,就走网络
            loadCookieFromNet(context);
            AppUtils.logDebug("cookie", "cookie do net load");
        } else if (cookies.size() == 0) {
            // An empty list yields null without a fetch here; syncCookie's expiry check then
            // starts one.
            AppUtils.logDebug("cookie", "cookie is size 0!");
        } else {

            Uri uri = Uri.parse(url);
            String domain = uri.getHost();
            if (!TextUtils.isEmpty(domain)) {
                AppUtils.logDebug("cookie", "url domain " + domain);

                for (int i = 0; i < cookies.size(); i++) {
                    if (domain.equals(cookies.get(i).domain)) {
                        AppUtils.logDebug("cookie", "cookie get " + i);
                        return cookies.get(i);
                    }
                }

                for (int i = 0; i < cookies.size(); i++) {
                    AppUtils.logDebug("cookie", "遍历 domain " + cookies.get(i).domain);
                    AppUtils.logDebug("cookie", "遍历 value " + cookies.get(i).value);
                    AppUtils.logDebug("cookie", "遍历 name " + cookies.get(i).name);
                }
                AppUtils.logDebug("cookie", "cookie get  default 0");
                return cookies.get(0);
            } else {
                // A url with no host, such as a relative path, falls back to the first cookie.
                result = cookies.get(0);
            }

        }
        return result;
    }

    /**
     * 获取加载URL的Header
     */
    public Map<String, String> getHeaders() {

        // A new map each call holding only the default locale's language code, e.g. zh;
        // CustomWebView sends it with every loadUrl.
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Accept-Language", Locale.getDefault().getLanguage());
        return headMap;
    }

    /**
     * 将Cookie的Json字符串转换为Cookie集合
     */
    public static List<Cookie> parseCookieJson(String json) {
        // Reads a JSON array into an ArrayList of Cookie; Gson returns null for a null string.
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<ArrayList<Cookie>>() {
        }.getType());
    }

    /**
     * 将Cookie列表转换为Json字符串
     */
    public static String cookieListToJson(List<Cookie> cookies) {
        // The output is the array form that parseCookieJson reads back into a list.
        Gson gson = new Gson();
        String json = gson.toJson(cookies);
        AppUtils.logVerbose("cookie", "cookieListToJson: " + json);
        return json;
    }


    /**
     * Shape of the cookie endpoint response: a status and a data object holding the cookie list,
     * filled by AppUtils.fromJson in loadCookieFromNet.
     */
    public class CookiePicket extends BaseModel {

        public String status;
        public Data data;

        public class Data extends BaseModel {
            public List<Cookie> cookies;
        }
    }

    /**
     * One server cookie: domain is compared with a url's host, and expire_at is a string of epoch
     * seconds read by isCookieExpired.
     */
    public static class Cookie extends BaseModel {
        public String name;
        public String value;
        public String domain;
        public String expire_at;

        @Override
        public String toString() {
            // Null fields print as null rather than being skipped, e.g. a cookie with only a name
            // gives " Name->sid Value->null Domain->null Expire_at->null".
            String result = "";
            result += name == null ? " Name->null" : " Name->" + name;
            result += value == null ? " Value->null" : " Value->" + value;
            result += domain == null ? " Domain->null" : " Domain->" + domain;
            result += expire_at == null ? " Expire_at->null" : " Expire_at->" + expire_at;
            return result;
        }
    }

}
