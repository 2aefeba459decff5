package com.example.hybrid.core;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.example.hybrid.db.HybridSpCache;
import com.example.hybrid.utils.HybridStringUtils;

import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5层和JAVA层交互
 */

public class HybridJsFunctionHelper {


    private static final String CALLBACK_ID_HEARD = "xxjsapi://_?method=";
    public static final String JS_CALLBACK_DEFAULT = "JAVA_DA_";
    public static final String JS_CALLBACK_SHARE = "JAVA_SH_";
    public static final String JS_CALLBACK_BACK = "JAVA_BA_";
    public static final String JS_FORMAT = "%s";
    public static final String TYPE_NATIVE_CALL_JS = "nativeCallJs";
    public static final String TYPE_JS_CALLBACK = "jsCallNativeCallback";
    public static final String PREFIX = "xxxlt://";
    public static final String URL_ACTION = "xxjsapi://";
    public static final String JS_METHOD_RESHOWED = "page.reShowed";
    public static final String JS_METHOD_WILLGOBACK = "page.willGoBack";
    public static final String JS_METHOD_SHARE_DATA = "page.getShareData";
    private static final String PREFIX_SHARE = "xxxlt://share";
    private static long uniqueId; // 唯一标识符, 用于回调

    private static String getCallbackMatch(String match) {
        return CALLBACK_ID_HEARD + match;
    }

    private static String getCallbackIdHeard(String action) {
        return action + JS_FORMAT;
    }

    /**
     * 按url内容返回处理类型
     */
    public static int urlDisposeType(String url) {
        if (urlStartsWith(getCallbackMatch(JS_CALLBACK_SHARE), url)) {
            saveShareData(url);
            return 0;
        }

        if (urlStartsWith(getCallbackMatch(JS_CALLBACK_BACK), url)) {
            saveBackData(url);
            return 0;
        }

        if (urlStartsWith(URL_ACTION, url)) {
            return 257;
        }

        if (url.equals(PREFIX)) {
            return 261;
        }

        if (urlStartsWith(PREFIX, url)) {
            return 258;
        }

        if (isDocument(url)) {
            return 262;
        }

        if (url.startsWith("tel:")) {
            return 259;
        }

        if (url.startsWith("newtab:")) {
            return 264;
        }

        if (url.contains("item")) {
            return 265;
        }

        if (url.contains("article")) {
            return 272;
        }

        if (url.contains("area")) {
            return 273;
        }

        if (url.contains("attractions")) {
            return 274;
        }

        if (url.contains("search")) {
            return 275;
        }

        return 260;
    }

    public static boolean isDocument(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.contains(".pdf") ||
                        url.contains(".docx") ||
                        url.contains(".xlsx"));
    }

    public static String filterUrlAction(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return url.startsWith(PREFIX_SHARE) ? HybridStringUtils.getURLDecoder(url) : url;
    }

    /**
     * JS功能版本，调用JS层共享方法
     *
     * @param view
     * @param type
     * @param callbackId
     * @param responseData
     */
    public static void callJsFunction(WebView view, String type, String callbackId, JSONObject responseData) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("callbackId", callbackId);
            jo.put("responseData", responseData == null ? "" : responseData);
            callJsFunction(view, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * JS功能版本，调用JS层共享方法
     *
     * @param view
     * @param type
     * @param callbackId
     * @param handlerName
     * @param responseData
     */
    public static void callJsFunction(WebView view, String type, String callbackId, String handlerName, JSONObject responseData) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            jo.put("callbackId", callbackId);
            jo.put("handlerName", handlerName);
            jo.put("data", responseData == null ? "" : responseData);
            callJsFunction(view, jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 匹配字符串头
     *
     * @param heard
     * @param url
     */
    public static boolean urlStartsWith(String heard, String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(heard);
    }

    /**
     * 产生唯一id
     */
    public static String getCallbackId(String action) {
        uniqueId = uniqueId + 1;
        String builder = uniqueId + "_" + SystemClock.currentThreadTimeMillis();
        return String.format(getCallbackIdHeard(action), builder);
    }

    /**
     * 调用JS的方法
     *
     * @param webView
     * @param jo
     */
    private static void callJsFunction(final WebView webView, JSONObject jo) {
        if (webView != null && jo != null && !TextUtils.isEmpty(jo.toString())) {
            final String msg = jo.toString().replace("\"", "\\\"");
            final String callStr = "javascript:XXJS._handleMessageFromNative(\"" + msg + "\")";
            Log.i("HybridJsFunctionHelper", "callJsFunction()----callStr: " + callStr);
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(callStr);

                }
            });
        }
    }

    private static void saveShareData(String url) {
        try {
            String argumentsJSStr = URLDecoder.decode(url.split("args=")[1], "UTF-8");
            JSONObject argumentsObject = new JSONObject(argumentsJSStr);
            JSONObject responseObject = argumentsObject.getJSONObject("responseData");
            if (responseObject.getString("code").equals("1")) {
                HybridSpCache.putString("SHARE_TOOL", responseObject.getJSONObject("data").getJSONObject("shareEntity").toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url
     */
    private static void saveBackData(String url) {
        try {
            String argumentsJSStr = URLDecoder.decode(url.split("args=")[1], "UTF-8");
            JSONObject argumentsObject = new JSONObject(argumentsJSStr);
            JSONObject responseObject = argumentsObject.getJSONObject("responseData");
            if (responseObject.getString("code").equals("1")) {
                HybridSpCache.putString("cancelGoback", responseObject.getJSONObject("data").getString("cancelGoback"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
