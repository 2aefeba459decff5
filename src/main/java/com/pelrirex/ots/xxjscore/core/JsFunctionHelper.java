/*
 * Sends messages from native code into the page by wrapping fields in a JSON envelope, escaping it
 * into a single-quoted JavaScript string and loading a javascript: URL that calls
 * XXJS._handleMessageFromNative. The public send methods differ only in the envelope fields they
 * set. nextCallbackId builds ids in the JAVA_CB_ form that isCallbackUrl matches, from static
 * state shared by all callers.
 */
package com.pelrirex.ots.xxjscore.core;

import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import com.mato.sdk.instrumentation.WebviewInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JsFunctionHelper {

    public static String callbackFormat = "JAVA_CB_%s";
    public static String callbackPrefix = "JAVA_CB_";
    private static long callbackCounter = 0;

    public static boolean isCallbackUrl(String url)
    {
        // Matches only bridge URLs with host _ whose method starts with the callback prefix, as
        // produced from nextCallbackId ids.
        return url.contains("xxjsapi://_?method="+callbackPrefix);
    }

    private static void dispatchToWebView(WebView webView,JSONObject object){
        Log.d("JsFunctionHelper","before callStr == "+object.toString());
        // Backslashes are escaped first so the ones added for quotes and control characters are
        // not doubled, e.g. {"a":"x"} becomes {\"a\":\"x\"}; U+2028 and U+2029 would otherwise end
        // the JavaScript string literal.
        String arg = object.toString().toString().replace("\\", "\\\\")
                .toString().replace("\"", "\\\"")
                .toString().replace("'", "\\'")
                .toString().replace("\n", "\\n")
                .toString().replace("\r", "\\r")
                .toString().replace("\f", "\\f")
                .toString().replace("\u2028", "\\u2028")
                .toString().replace("\u2029", "\\u2029");
        final String callStr = "javascript:XXJS._handleMessageFromNative('"+arg+"')";
        Log.d("JsFunctionHelper", "callStr == "+callStr);

        // post runs the load on the WebView's UI thread, so the send methods can be called from
        // other threads.
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!(webView instanceof WebView)) {
                    webView.loadUrl(callStr);
                }
                else {
                    WebviewInstrumentation.loadUrl(webView, callStr);
                }
            }
        });
    }

    public static void sendResponse(WebView webView, String type, String callbackId,String responseData){
        JSONObject post = new JSONObject();
        try {
            post.put("type", type);
            post.put("callbackId", callbackId);
            // responseData goes in as a string here; sendJsonResponse nests it as an object
            // instead.
            post.put("responseData",responseData);
            dispatchToWebView(webView,post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendJsonResponse(WebView webView,String type,String callbackId,JSONObject responseData){
        JSONObject post = new JSONObject();
        try {
            post.put("type",type);
            post.put("callbackId",callbackId);
            post.put("responseData",responseData);
            dispatchToWebView(webView,post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendResponse(WebView webView, String type, String callbackId, String handlerName, Object data) { sendEvent(webView, type, callbackId, handlerName, data); }

    public static void sendEvent(WebView webView,String type,String callbackId,String handlerName,Object data){
        JSONObject post = new JSONObject();
        try {
            post.put("type",type);
            post.put("callbackId",callbackId);
            post.put("handlerName",handlerName);
            post.put("data",data);
            dispatchToWebView(webView,post);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String nextCallbackId(){
        JsFunctionHelper.callbackCounter++;
        // Counter 3 and thread time 120 give JAVA_CB_3_120; currentThreadTimeMillis is the calling
        // thread's running time, not wall-clock time.
        String tempStr = ""+JsFunctionHelper.callbackCounter+"_"+ SystemClock.currentThreadTimeMillis();
        return String.format(JsFunctionHelper.callbackFormat, tempStr);
    }


}
