/*
 * Handles a JavaScript share request in three steps. It saves the caller's event name in AppPrefs,
 * launches the share through ShareLauncher and replies to JavaScript at once with errno "0".
 */
package com.pelrirex.xunjia.common.frame.ui.webview.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import com.pelrirex.ots.xxjscore.core.JsFunctionHelper;
import com.pelrirex.ots.xxjscore.core.ShareHandler;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.share.ShareLauncher;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJsBridge implements ShareHandler {

    private WebView webView;
    private Context context;

    public ShareJsBridge(Context context,WebView webView) {
        this.webView = webView;
        this.context = context;
    }

    @Override
    public void showShare(String subject, String text, String imagePath, String url, String eventName) {
        // The event name is stored before the share is launched, so it is already in AppPrefs when
        // the share flow starts.
        AppPrefs.setShareCallbackId(context,eventName);
        CommUtil.logDebug("XltJsBussness", "liuxy ---- XltJsBussness ---- callbackId = " + eventName);
        ShareLauncher.shareWithType(context, 106, subject, text, url, imagePath);
        JSONObject jsonObject = new JSONObject();
        try {
            // The reply is fixed: errno "0" is sent whatever the share's outcome, and if put fails
            // the empty object is still sent.
            jsonObject.put("errno", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsFunctionHelper.sendJsonResponse(webView, "jsCallNativeCallback", eventName, jsonObject);
    }
}
