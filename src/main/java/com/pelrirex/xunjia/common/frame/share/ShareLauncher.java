/*
 * Builds share requests and opens SharePlatformActivity with them. Each public entry point picks a
 * numeric type code and passes text and URLs to shareWithType, which fills in a fallback image and
 * wraps the fields in a ShareInfo. startShareActivity then converts the code with
 * ShareChannel.fromCode and puts both into intent extras. No method here reads or writes the
 * static flags.
 */
package com.pelrirex.xunjia.common.frame.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrirex.xunjia.R;
import com.pelrirex.youmengsharelib.ShareInfo;

public class ShareLauncher {
    /***
     * 分享结果
     */
    public static boolean shareSucceeded = false;
    /***
     * 分享成功或失败
     */
    public static boolean shareResultSet = false;
    public static boolean shareLaunched = false;
    /**
     * 简单分享APP
     */
    public static void shareApp(Context context){
        ShareLauncher.shareAppContent(context, ShareLauncher.getAppShareContent(context));
    }

    /**
     * 带内容的APP
     */
    public static void shareAppContent(Context context, String content){
        String defaultImageUrl = "http://b2b.example/static/images/mobile/app_icon_square.png";
        String defaultTargetUrl = "http://www.example/soft/ty/";
        String defaultContent = content;
        String defaultTitle = context.getResources().getString(R.string.share_app_long_title);
        // App sharing always uses type code 101, the fixed image and target URLs, and a title from
        // resources; only the body text varies.
        ShareLauncher.shareWithType(context, 101, defaultTitle, defaultContent, defaultImageUrl, defaultTargetUrl);
    }

    public static String getAppShareContent(Context context){
        return context.getString(R.string.share_app_content_new);
    }

    /**
     * 分享线路
     */
    public static void shareRoute(Context context, String title, String content, String imageUrl, String targetUrl) {
        // Both route methods send the same code, 104, so they behave identically.
        ShareLauncher.shareWithType(context, 104, title, content, imageUrl, targetUrl);
    }
    public static void shareRouteAlt(Context context, String title, String content, String imageUrl, String targetUrl) {
        ShareLauncher.shareWithType(context, 104, title, content, imageUrl, targetUrl);
    }

    public static void shareBusiness(Context context, String title, String content, String imageUrl, String targetUrl) {
        ShareLauncher.shareWithType(context, 103, title, content, imageUrl, targetUrl);
    }

    public static void shareWithType(Context context, int type, String title, String content, String imageUrl, String targetUrl) {
        // TextUtils.isEmpty is true for null and for "", so either one falls back to the default
        // square icon; other fields pass through unchecked.
        String defaultImageUrl = TextUtils.isEmpty(imageUrl) ? "http://b2b.example/static/images/mobile/app_icon_square.png" : imageUrl;
        ShareInfo shareData = new ShareInfo(defaultImageUrl, title, content, targetUrl);
        startShareActivity(context, type, shareData);
    }

    private static void startShareActivity(Context context, int shareType, ShareInfo shareInfo){
        Intent intent = new Intent(context, SharePlatformActivity.class);
        // The receiver reads these extras by key, so renaming either key breaks the handoff.
        intent.putExtra("key_share_type", ShareChannel.fromCode(shareType));
        intent.putExtra("key_share_data", shareInfo);
        context.startActivity(intent);
    }

}
