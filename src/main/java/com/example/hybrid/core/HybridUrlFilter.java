/*
 * Routes URLs with the xxjsapi and xxxlt schemes to HybridAction classes, which are looked up by
 * name in HybridConfig.TagNameMapping and created by reflection on each call.
 */
package com.example.hybrid.core;

import android.net.Uri;
import android.util.Log;

import com.example.hybrid.action.HybridAction;
import com.tencent.smtt.sdk.WebView;

public class HybridUrlFilter {

    public static boolean goBackXxjsapiAction(String url, WebView webview) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // method names the action, args carries its parameters and callback the id passed back;
        // true is returned only when the method has no mapping.
        if ("xxjsapi".equals(scheme)) {
            String callbackId = uri.getQueryParameter("callback");
            String tag = uri.getQueryParameter("method");
            String params = uri.getQueryParameter("args");
            Class hybridAction = HybridConfig.TagNameMapping.mapping(tag);
            if (hybridAction == null) {
                return true;
            }
            // 映射表 + 反射调用
            try {
                hybridDispatcher(tag, params, callbackId, webview);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean goBackXxxltAction(String url, WebView webview) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The host is the action name and the whole URL is passed as params with an empty callback
        // id; true is returned for every URL.
        if ("xxxlt".equals(scheme)) {
            String tag = uri.getHost();
            // 映射表 + 反射调用
            try {
                hybridDispatcher(tag, url, "", webview);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static void hybridDispatcher(String tag, String params, String callbackId, WebView webview) throws IllegalAccessException, InstantiationException {
        Log.e("TAGG", tag);
        Class hybridAction = HybridConfig.TagNameMapping.mapping(tag);
        if (hybridAction == null) {
            return;
        }
        // A new instance per call; the class needs an accessible no-argument constructor,
        // otherwise newInstance throws.
        HybridAction newAction = (HybridAction) hybridAction.newInstance();
        newAction.onAction(webview, params, callbackId);
    }

    public static String getDefaultUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("xxjsapi".equals(scheme)) {
            return uri.getQueryParameter("method");
        } else if ("xxxlt".equals(scheme)) {
            return uri.getHost();
        } else {
            return "";
        }

    }

    /**
     * True means pageAction adds a tag to the URL; rest service and entwap pages are left as they
     * are.
     */
    public static boolean urlNoAddTag(String url) {
        if (url.contains("service/rest.htm")) {
            return false;
        }
        if (url.contains("entwap/")) {//single 页面
            return false;
        }
        return true;
    }
}
