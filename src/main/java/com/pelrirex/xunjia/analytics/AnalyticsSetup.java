/*
 * Wraps the GdcAgent and GdcTracker analytics calls. initSdk sets up the agent with a debug flag
 * and a cache directory. Each track method first builds a JSON user-info string from the default
 * language, the login manager's user agent and its first cookie. The event is sent only when that
 * string is non-empty, so nothing is tracked while getCookies returns no cookies.
 */
package com.pelrirex.xunjia.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.gdc.GdcAgent;
import com.pelrirex.gdc.GdcTracker;
import com.pelrirex.gdc.app.StorageDirs;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonAutoLoginManager;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计分析SDK封装
 */
public class AnalyticsSetup {

    /**
     * SDK 初始化
     */
    public static void initSdk(Context context, boolean debugMode) {
        GdcAgent.init(context);
        GdcAgent.setDebugMode(debugMode);
        // 100 MB cache limit
        GdcAgent.setCacheDir(StorageDirs.getInstance().getDir(StorageDirs.DirType.CACHE), 100L * 1024 * 1024);
    }

    /**
     * 页面统计
     *
     * @param vcname
     */
    public static void trackPage(Context context, String vcname) {
        String user_info = buildUserInfo(context);
        // Skipped without any call when buildUserInfo returns null.
        if (!TextUtils.isEmpty(user_info)) {
            GdcTracker.trackPage(context, user_info);
        }
    }

    /**
     * 事件统计
     *
     * @param vcname
     */
    public static void trackEvent(Context context, String vcname, String category) {
        String user_info = buildUserInfo(context);
        if (!TextUtils.isEmpty(user_info)) {
            GdcTracker.trackEvent(context, user_info, category);
        }
    }

    /**
     * 页面内点击统计
     *
     * @param context
     * @param category
     * @param clickLabel
     */
    public static void trackEventWithLabel(Context context, String category, String clickLabel) {
        String user_info = buildUserInfo(context);
        if (!TextUtils.isEmpty(user_info)) {
            // Calls the four-argument trackEvent with clickLabel and an empty string as the last
            // argument.
            GdcTracker.trackEvent(context, user_info, clickLabel, "");
        }
    }

    /**
     * 构建user_info
     *
     * @param context
     * @return
     */
    public static String buildUserInfo(Context context){
        // Language code of the default locale, such as en or zh.
        String localLanguage = Locale.getDefault().getLanguage();

        String userAgent = CommonAutoLoginManager.getInstance().getUserAgent();
        String user_info = null;
        List<CommonAutoLoginManager.Cookie> cookieList = CommonAutoLoginManager.getInstance().getCookies(context);
        if (cookieList != null && cookieList.size() > 0) {
            // Only the first cookie's value is used; URLEncoder.encode uses the platform default
            // charset, e.g. a b= becomes a+b%3D.
            String encodeAuth = URLEncoder.encode(cookieList.get(0).value);
            JSONObject userInfo = new JSONObject();
            try {
                userInfo.put("Accept-Language", localLanguage);
                userInfo.put("uch_auth", encodeAuth);
                // A null user agent removes the key instead of storing null, since org.json put
                // drops null values.
                userInfo.put("user_agent", userAgent);
                user_info = userInfo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // null when there are no cookies or the JSON build fails; callers treat null and empty
        // alike through TextUtils.isEmpty.
        return user_info;
    }

}
