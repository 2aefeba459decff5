/*
 * Builds share content (title, text, picture URL or bitmap, target link) and opens
 * SharePlatformActivity with it, either plainly or for a result. Each public entry point funnels
 * into share(...) or shareForResult(...). These clear the static ShareData.imageBitmapBig, fall
 * back to the app logo URL when no picture is given, wrap the values in a ShareData and send it
 * with an integer type under the extras key_share_type and key_share_data. The static
 * SharePlatformActivity.isNeedResult is set just before each launch, so it holds the mode of the
 * most recent launch. App and invite links append the current user's uid.
 */
package com.pelrirex.xunjia.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.xunjia.R;
import com.pelrirex.youmengsharelib.ShareData;

public class ShareInfoHelper {


    public static boolean isUserClickShareWechatAndNotCancel = false;// 是否点击了微信分享而没有回调
    public static boolean isShareSucessed = false;// 分享是否成功
    public static boolean isShareSucessedLast = false;

    /**
     * 分享页面在onActivityResult中返回结果的code
     */
    public static final int REQUEST_CODE_SHARE = 10086;
    public static final int RESULT_CODE_SHARE = 10000;

    /**
     * Prefix completed by shareXianlu(Context, String), which appends the current user's uid.
     */
    public static final String URL_APP_DOWN = "http://www.travel.example/m/invite/index?fuid=";
    /**
     * 分享的app logo url
     */
    public static final String SHARE_APP_DEFAULT_URL = "http://b2b.travel.example/static/images/mobile/app_icon_square.png";
    /**
     * app分享链接地址
     */
    public static final String SHARE_APP_TARGET_URL = "http://www.travel.example/soft/ty/";

    /**
     * Picture used only by shareXianlu(Context, String); the other paths fall back to
     * SHARE_APP_DEFAULT_URL instead.
     */
    public static final String SHARE_IMG_DEFAULT_URL = "http://www.travel.example/soft/ty/images/share/ic_share_default.png";


    /**
     * 分享功能
     *
     * @param context
     */
    public static void shareApp(Context context) {
        shareApp(context, makeAppShareContent(context));
    }

    public static void shareApp(Context context, String shareText) {
        // Uses type 101, the long-title string resource and the app logo. The link is
        // SHARE_APP_TARGET_URL followed by the uid, so getUser() must return a user or this call
        // throws.
        share(context, 101, context.getResources()
                .getString(R.string.share_app_long_title), shareText, SHARE_APP_DEFAULT_URL,
                SHARE_APP_TARGET_URL + UserManager.getInstance().getUser().uid);
    }
    /**
     * 生成app分享文案
     *
     * @param context
     * @return AppShareContent
     */
    public static String makeAppShareContent(Context context) {
        // Returns the resource text unchanged; nothing user-specific is inserted.
        String shareText = context.getString(R.string.share_app_content_new);

        return shareText;
    }

    /**
     * 分享新闻
     *
     * @param context
     * @param title
     * @param shareText
     * @param headUrl
     * @param targetUrl
     */
    public static void shareNews(Context context, String title, String shareText, String headUrl,
                                 String targetUrl) {
        // Uses the same type code, 104, as both shareXianlu overloads.
        share(context, 104, title, shareText, headUrl, targetUrl);

    }

    /**
     * 分享线路
     *
     * @param context
     * @param title
     * @param shareText
     * @param headUrl
     * @param targetUrl
     */
    public static void shareXianlu(Context context, String title, String shareText, String headUrl,
                                   String targetUrl) {
        share(context, 104, title, shareText, headUrl, targetUrl);
    }

    public static void shareXianlu(Context context, String shareText) {
        // Uses the same title as shareApp but with the default share image, and the invite prefix
        // plus uid as the link. It uses type 104 rather than shareApp's 101.
        share(context, 104, context.getResources()
                .getString(R.string.share_app_long_title), shareText, SHARE_IMG_DEFAULT_URL,
                URL_APP_DOWN + UserManager.getInstance().getUser().uid);
    }


    public static void shareBusi(Context context, String title, String shareText, String headUrl, String targetUrl){
        // Business shares are the only ones sent with type 103.
        share(context,103,title,shareText,headUrl,targetUrl);
    }


    public static void share(Context context, int qrcodeType,
                              String shareTitle, String shareText, String sharePic, String targetUrl) {
        // Cleared before each URL-based share so that ShareData carries no big bitmap left from an
        // earlier share when the new screen opens.
        ShareData.imageBitmapBig = null;
        // A null or empty picture falls back to the logo URL; for example, shareNews with headUrl
        // "" shares the app logo.
        if(TextUtils.isEmpty(sharePic)) {
            sharePic = SHARE_APP_DEFAULT_URL;
        }
        ShareData shareData = new ShareData(sharePic,
                shareTitle, shareText, targetUrl);
        startShareActivity(context, qrcodeType, shareData);
    }

    /**
     * Mirrors share(..., String sharePic, ...) but needs an Activity, because it launches for a
     * result with REQUEST_CODE_SHARE.
     */
    public static void shareForResult(Activity activity, int qrcodeType,
                                      String shareTitle, String shareText, String sharePic, String targetUrl) {
        ShareData.imageBitmapBig = null;
        if (TextUtils.isEmpty(sharePic)) {
            sharePic = SHARE_APP_DEFAULT_URL;
        }
        ShareData shareData = new ShareData(sharePic,
                shareTitle, shareText, targetUrl);
        startShareActivityForResult(activity, qrcodeType, shareData);
    }


    /**
     * @param context
     * @param shareType
     * @param shareTitle
     * @param shareText
     * @param sharePicBitmap
     * @param targetUrl
     */
    public static void share(Context context, int shareType,
                             String shareTitle, String shareText, Bitmap sharePicBitmap, String targetUrl) {

        ShareData.imageBitmapBig = null;
        // A null bitmap is routed to the URL overload with an empty picture, which then picks
        // SHARE_APP_DEFAULT_URL.
        if (sharePicBitmap == null) {
            // 如果没有自定义的bitmap，用url
            share(context, shareType, shareTitle, shareText, "", targetUrl);
        } else {
            startShareActivity(context, shareType, new ShareData(sharePicBitmap,
                    shareTitle, shareText, targetUrl));
        }
    }


    private static void startShareActivity(Context context, int type, ShareData shareData) {
        Intent intent = new Intent(context, SharePlatformActivity.class);
        // This is a static field and not an intent extra, so it must be set before startActivity
        // and is overwritten by the next launch.
        SharePlatformActivity.isNeedResult = false;
        intent.putExtra("key_share_type", type);
        intent.putExtra("key_share_data", shareData);
        context.startActivity(intent);
    }

    private static void startShareActivityForResult(Activity activity, int type, ShareData shareData) {
        Intent intent = new Intent(activity, SharePlatformActivity.class);
        SharePlatformActivity.isNeedResult = true;
        intent.putExtra("key_share_type", type);
        intent.putExtra("key_share_data", shareData);
        // The result comes back to the caller's onActivityResult under REQUEST_CODE_SHARE; this
        // class never compares against RESULT_CODE_SHARE itself.
        activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

}
