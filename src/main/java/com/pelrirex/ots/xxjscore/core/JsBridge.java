/*
 * Turns bridge URLs from page script into calls on the navigation, title-bar, UI, share and device
 * handlers given to the constructor. dispatch reads the method and args query parameters and
 * parses args as JSON. A switch on the method name then picks a handleX method or a direct handler
 * call. Each handleX copies named fields into plain arguments, with optString and optInt defaults
 * for missing keys. The handler references are set once and never checked, so a handler passed as
 * null throws NullPointerException when the first request routed to it arrives.
 */
package com.pelrirex.ots.xxjscore.core;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class JsBridge
 * 处理JS事件请求的类
 */

public class JsBridge {

    private static final String TAG = JsBridge.class.getSimpleName();

    private Activity activity;
    private ShareHandler shareHandler;
    private PageNavigator navigator;
    private DeviceEnvHandler deviceHandler;
    private UiHandler uiHandler;
    private TitleBarHandler titleHandler;


    public static boolean isBridgeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("xxjsapi://");
    }

    public JsBridge(Activity activity,
                        ShareHandler shareHandler,
                        PageNavigator navigator,
                        DeviceEnvHandler deviceHandler,
                        UiHandler uiHandler,
                        TitleBarHandler titleHandler){
        this.activity = activity;
        this.shareHandler = shareHandler;
        this.navigator = navigator;
        this.deviceHandler = deviceHandler;
        this.uiHandler = uiHandler;
        this.titleHandler = titleHandler;
    }

    // 派发
    public void dispatch(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String method = uri.getQueryParameter("method");
            String args = uri.getQueryParameter("args");

            // Starts empty and is replaced only by a successful parse, so handlers always get a
            // non-null object; missing args or invalid JSON (only logged) both give {} and every
            // field falls back to its opt default.
            JSONObject jsonObject = new JSONObject();
            try {
                if (null != args) {
                    jsonObject = new JSONObject(args);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "method == " + method);
            Log.d(TAG, "args == " + args);


            // An empty or absent method is ignored without logging; unknown names reach default
            // and are only logged.
            if (!TextUtils.isEmpty(method)) {
                switch (method) {
                    // The url key is read with optString, so an absent key opens the empty string.
                    case "page.start":
                        if(null!=jsonObject){
                            String pageUrl = jsonObject.optString("url");
                            navigator.openPage(pageUrl);
                        }
                        break;

                    case "page.back":
                        navigator.goBack();
                        break;

                    case "ui.title.setTitle":
                        handleSetTitle(jsonObject);
                        break;

                    case "ui.title.addActionButton":
                        handleAddActionButton(jsonObject);
                        break;

                    // The four device-environment requests pass the whole args object on
                    // unchanged; reading its fields is left to the DeviceEnvHandler.
                    case "account.getAccount":
                        deviceHandler.getAccount(jsonObject);
                        break;

                    case "device.getDeviceInfo":
                        deviceHandler.getDeviceInfo(jsonObject);
                        break;

                    case "app.getEnvInfo":
                        deviceHandler.getEnvInfo(jsonObject);
                        break;

                    case "location.getLocation":
                        deviceHandler.getLocation(jsonObject);
                        break;

                    // Loading show and hide take no arguments, so any args sent with them are
                    // ignored.
                    case "ui.loading.show":
                        handleShowLoading();
                        break;

                    case "ui.loading.hide":
                        handleHideLoading();
                        break;

                    case "ui.toast":
                        handleToast(jsonObject);
                        break;

                    case "ui.dialog.show":
                        handleDialog(jsonObject);
                        break;

                    case "ui.share.show":
                        handleShare(jsonObject);
                        break;

                    // 移除button
                    case "ui.title.removeBtnByTag":
                        handleRemoveButtonByTag(jsonObject);
                        break;

                    // 删除所有button
                    case "ui.title.removeBtnAll":
                        handleRemoveAllButtons(jsonObject);
                        break;

                    // 设置标题栏
                    case "ui.title.setSegmentTitle":
                        handleSetSegmentTitle(jsonObject);
                        break;

                    // 设置可点击标题
                    case "ui.title.setClickableTitle":
                        handleSetClickableTitle(jsonObject);
                        break;

                    default:
                        Log.d(TAG, "default method == (" + method + ")");
                        break;
                }
            }
        }
    }

    /**
     * 设置可点击
     *
     * @param jsonObject
     */
    public void handleSetClickableTitle(JSONObject jsonObject){

        // Routed to the same addActionButton call as a positioned button: iconPos becomes the
        // position, 0 when absent or not numeric, and missing string keys become empty strings,
        // not null.
        String tag = jsonObject.optString("tag");
        String text = jsonObject.optString("text");
        String callbackId = jsonObject.optString("callbackId");
        String icon = jsonObject.optString("icon");
        int position = jsonObject.optInt("iconPos",0);

        titleHandler.addActionButton(text, position, icon,
                tag, callbackId);
    }

    /**
     * 设置标题栏
     *
     * @param jsonObject
     */
    public void handleSetTitle(JSONObject jsonObject){

        // dispatch never passes null, but direct callers may; the other handleX methods would
        // throw NullPointerException on a null object.
        if (null != jsonObject) {
            String title = jsonObject.optString("title");
            titleHandler.setTitle(title);
        }
    }

    /**
     * 添加按钮
     *
     * @param jsonObject
     */
    public void handleAddActionButton(JSONObject jsonObject){

        // keepOrg is -1 when absent; optInt also accepts numeric strings, so "2" gives 2. The JSON
        // key text is passed as the button title.
        int keepOrg = jsonObject.optInt("keepOrg",-1);
        String tag = jsonObject.optString("tag");
        String title = jsonObject.optString("text");
        String icon = jsonObject.optString("icon");
        String callbackId = jsonObject.optString("callbackId");

        titleHandler.addActionButtonKeepOrg(title, icon,
                tag, keepOrg, callbackId);
    }

    /**
     * 移除按钮
     *
     * @param jsonObject
     */
    public void handleRemoveButtonByTag(JSONObject jsonObject){

        String tag = jsonObject.optString("tag");
        String callbackId = jsonObject.optString("callbackId");
        titleHandler.removeButtonByTag(tag,callbackId);
    }


    /**
     * 移除所有按钮
     *
     * @param jsonObject
     */
    public void handleRemoveAllButtons(JSONObject jsonObject){

        String callbackId = jsonObject.optString("callbackId");
        titleHandler.removeAllButtons(callbackId);

    }


    /**
     * 设置标签标题栏
     * @param jsonObject
     */
    public void handleSetSegmentTitle(JSONObject jsonObject){

        // A missing or non-array segments gives a zero-length array rather than null; entries are
        // turned into text by optString, e.g. ["Day","Week"] gives {"Day","Week"}.
        JSONArray array = jsonObject.optJSONArray("segments");
        String[] segments = new String[null == array ? 0 : array.length()];
        for(int i = 0;i < segments.length;i++){
            segments[i] = array.optString(i);
        }
        String tag = jsonObject.optString("tag");
        String callbackId = jsonObject.optString("callbackId");
        // selected defaults to index 0 and is passed on as given.
        int selected = jsonObject.optInt("selected",0);
        String tintColor = jsonObject.optString("tintColor","#10a6e2");
        // fall back to the default tint when the color cannot be parsed
        try{
            // The parsed value is discarded; only the string is passed on. parseColor accepts
            // #RRGGBB, #AARRGGBB and names such as red, so "red" is kept while "#12" falls back.
            Color.parseColor(tintColor);
        }catch (IllegalArgumentException e){
            tintColor = "#10a6e2";
        }
        titleHandler.setSegmentTitle(segments,tag,callbackId,tintColor,selected);
    }


    /**
     * 显示loading
     *
     */
    public void handleShowLoading(){

        uiHandler.showLoading();
    }


    /**
     * 隐藏loading
     *
     */
    public void handleHideLoading(){

        uiHandler.hideLoading();
    }


    /**
     * 显示toast
     *
     * @param jsonObject
     */
    public void handleToast(JSONObject jsonObject){

        // type is 0 when absent or not numeric; what each value means is left to the UiHandler.
        String message = jsonObject.optString("message");
        int type = jsonObject.optInt("type");
        uiHandler.showToast(type,message);
    }

    /**
     * 显示dialog
     *
     * @param jsonObject
     */
    public void handleDialog(JSONObject jsonObject){

        String type,title,content,callbackId;
        // Buttons keep the order of the actions array, and a missing or empty array gives an empty
        // list, never null.
        List<DialogButtonInfo> btnList = new ArrayList<>();
        // The JSON key style becomes the dialog type and message becomes its content.
        type = jsonObject.optString("style");
        title = jsonObject.optString("title");
        content = jsonObject.optString("message");
        callbackId = jsonObject.optString("callbackId");
        JSONArray array = jsonObject.optJSONArray("actions");
        if (null != array && array.length() > 0) {
            int size = array.length();
            for(int i = 0;i<size;i++){
                JSONObject obj = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, e.g. actions
                // [{"title":"OK","tag":"ok"}, 5] yields one button.
                if (null == obj) {
                    continue;
                }
                String btnTitle = obj.optString("title");
                String btnTag = obj.optString("tag");
                String btnStyle = obj.optString("style");
                // Constructor order is style, title, tag.
                DialogButtonInfo info = new DialogButtonInfo(btnStyle, btnTitle, btnTag);
                btnList.add(info);
            }

        }

        uiHandler.showDialog(type,title,content,callbackId,btnList);
    }

    /**
     * 显示分享
     *
     * @param jsonObject
     */
    public void handleShare(JSONObject jsonObject){

        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        String url = jsonObject.optString("url");
        String callbackId = jsonObject.optString("callbackId");
        String imgUrl = jsonObject.optString("imgUrl");
        // showShare takes imgUrl before callbackId, not in the order the fields are read above.
        shareHandler.showShare(title,content,url,imgUrl,callbackId);

    }


}
