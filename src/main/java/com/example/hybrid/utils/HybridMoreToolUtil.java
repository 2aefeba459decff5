/*
 * Helpers for a hybrid page's toolbar menu: copying a URL to the clipboard, opening it through a
 * browser chooser, sending it as plain text through a share chooser, posting a "more" right-button
 * setting on the EventBus, and starting a share. The share path uses cached JSON parameters from
 * HybridSpCache, or builds them from a static key-value map that callers fill with putMap and
 * reset with clearMap.
 */
package com.example.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.hybrid.action.HybridActionRightButton;
import com.example.hybrid.db.HybridSpCache;
import com.example.hybrid.param.HybridUpperBuilder;
import com.example.hybrid.widget.HybridToolShareListAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HybridMoreToolUtil {


    public static void copyTool(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(url);
            Toast.makeText(context, "已复制到黏贴板", Toast.LENGTH_SHORT).show();
        }
    }

    public static void gotoBrowser(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // The chooser makes the user pick an app each time instead of going straight to a
            // default handler.
            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }

    public static void moreTool(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.setType("text/plain");
            activity.startActivity(Intent.createChooser(intent, "分享到"));
        }
    }

    public static void initRightView() {
        HybridActionRightButton.HybridParamRightButton rightButton = new HybridActionRightButton.HybridParamRightButton();
        rightButton.setIcon("more");
        rightButton.setDefaultShare(2);
        rightButton.setTag("more");
        // Only subscribers registered on the default EventBus receive this button setting.
        EventBus.getDefault().post(rightButton);
    }

    public static void share(HybridToolShareListAdapter.ShareEntity shareEntity) {
        String parem = HybridSpCache.getShareTool();
        if (TextUtils.isEmpty(parem)) {
            // No cached share parameters: build them from the current page values
            Map<String, String> shareMap = new HashMap<>();
            // A key never set through putMap yields null here, and that null goes into the JSON;
            // content reuses the title value.
            shareMap.put("title", getMapValue(WEB_DEFAULT_TITLE));
            shareMap.put("url", getMapValue(WEB_DEFAULT_URL));
            shareMap.put("imgUrl", "http://assets.example/static/images/mobile/app_icon_square.png");
            shareMap.put("content", getMapValue(WEB_DEFAULT_TITLE));
            parem = HybridStringUtils.getJsonObject(shareMap).toString();
        }
        // The built object is not kept, so any effect of this share request comes from build()
        // itself.
        new HybridUpperBuilder.Builder().actionType(14).parameter(parem).url(shareEntity.getShareName()).build();
    }

    public static final String WEB_DEFAULT_TITLE = "title";
    public static final String WEB_DEFAULT_URL = "url";
    public static final String WEB_DEFAULT_LOGIN = "login";
    /**
     * Static, so values persist across pages and callers until clearMap; insertion order is kept.
     */
    private static final Map<String, String> map = new LinkedHashMap<>();

    public static void putMap(String key, String value) {
        map.put(key, value);
    }

    public static String getMapValue(String key) {
        return map.get(key);
    }

    public static void clearMap() {
        map.clear();
    }
}
