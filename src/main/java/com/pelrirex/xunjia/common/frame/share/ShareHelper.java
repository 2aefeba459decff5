/*
 * Static helpers route the app's share actions to ShareLauncher with a share type code from
 * ShareChannel. shareForResult is the exception: it starts SharePlatformActivity itself, for a
 * result under REQUEST_CODE_SHARE. The public flags are process-wide state. shareForResult clears
 * shareSucceeded and sharePossiblySucceeded before each share, and waiting screens read them
 * afterwards.
 */
package com.pelrirex.xunjia.common.frame.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.youmengsharelib.ShareInfo;

/**
 * Share entry points of the app's screens; each opens the share sheet (SharePlatformActivity).
 * The flags hold the state of the last share for the screens that wait for its result.
 */
public class ShareHelper {

    /** 分享页面返回的请求码 */
    public static final int REQUEST_CODE_SHARE = 1001;

    /**
     * Fallback picture for shares that bring no image, and the image of every invite.
     */
    private static final String DEFAULT_IMAGE_URL = "http://b2b.example/static/images/mobile/app_icon_square.png";
    /**
     * The inviter's uid is appended to this address as is, without encoding.
     */
    private static final String INVITE_URL = "http://www.example/m/invite/index?fuid=";

    /** 分享是否成功 */
    public static boolean shareSucceeded = false;
    /** 点击了微信分享而还没有回调 */
    public static boolean sharePending = false;
    /** 可能已分享成功（没有收到回调） */
    public static boolean sharePossiblySucceeded = false;
    /** 同业名录是否已开通 */
    public static boolean catalogOpened = false;
    /** 同业名录功能是否开启 */
    public static boolean catalogEnabled = false;

    /**
     * 分享APP
     */
    public static void share(Context context) {
        ShareLauncher.shareApp(context);
    }

    public static void openShare(Context context) {
        ShareLauncher.shareApp(context);
    }

    /**
     * 分享内容（线路、资讯、网页）
     */
    public static void share(Context context, String title, String content, String imageUrl, String targetUrl) {
        // an article (the news screen's item) goes as news, its id kept for the share event
        Object article = context instanceof Activity ? ((Activity) context).getIntent().getSerializableExtra("item") : null;
        // Only when the calling activity was opened with a TravelNewDataItem under "item" is the
        // share typed NEWS (102) and the article id stored through UserStore. Any other context, a
        // non-Activity one included, shares as XIANLU (104).
        if (article instanceof TravelNewDataItem) {
            UserStore.setNewsId(context, ((TravelNewDataItem) article).id);
        }
        ShareLauncher.shareWithType(context, (article instanceof TravelNewDataItem ? ShareChannel.NEWS : ShareChannel.XIANLU).getCode(),
                title, content, imageUrl, targetUrl);
    }

    public static void shareContent(Context context, String title, String content, String imageUrl, String targetUrl) {
        share(context, title, content, imageUrl, targetUrl);
    }

    /**
     * 分享一段文字（带APP下载链接）
     */
    public static void shareText(Context context, String text) {
        ShareLauncher.shareAppContent(context, text);
    }

    /**
     * 邀请同行：分享APP，链接带上邀请人的uid
     */
    public static void shareInvite(Context context, String uid) {
        // Sent as an APP (101) share with the long app title and the app share text. Since the
        // link is plain concatenation, a null uid ends it with "null".
        ShareLauncher.shareWithType(context, ShareChannel.APP.getCode(),
                context.getString(R.string.share_app_long_title), ShareLauncher.getAppShareContent(context),
                DEFAULT_IMAGE_URL, INVITE_URL + uid);
    }

    /**
     * 分享并把结果返回给调用页面（请求码 1001）
     */
    public static void shareForResult(Activity activity, ShareChannel channel, String title, String content,
                                      String imageUrl, String targetUrl) {
        // Both flags are cleared first, so a result read after this share cannot come from an
        // earlier one.
        shareSucceeded = false;
        sharePossiblySucceeded = false;
        // A null or empty image falls back to DEFAULT_IMAGE_URL; title, content and targetUrl pass
        // through unchanged.
        String image = TextUtils.isEmpty(imageUrl) ? DEFAULT_IMAGE_URL : imageUrl;
        Intent intent = new Intent(activity, SharePlatformActivity.class);
        // The channel goes in as the enum itself, which is serializable, and the data as a
        // ShareInfo with the image first.
        intent.putExtra("key_share_type", channel);
        intent.putExtra("key_share_data", new ShareInfo(image, title, content, targetUrl));
        activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }
}
