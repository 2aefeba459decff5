/*
 * Posts a share through the Umeng social service obtained under DESCRIPTOR. The ShareInfo overload
 * copies title, text, image URL and target link onto the service and only then calls postShare, so
 * the setters must come first. The ShareData overload turns its data into a ShareInfo and wraps
 * the UMShareListener in an SnsPostListener that maps the status code to result, cancel or error.
 */
package com.pelrirex.youmengsharelib;

import android.content.Context;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.controller.listener.SocializeListeners;

/**
 * 通过友盟分享服务把内容分享到指定平台；结果交给监听器（200 成功，40000 取消，其他失败）。
 */
public class ShareHelper {

    /**
     * Each share here asks UMServiceFactory for the service with this same key.
     */
    public static final String DESCRIPTOR = "com.umeng.share";

    public static void share(Context context, SharePlatform platform, ShareInfo shareInfo,
                             SocializeListeners.SnsPostListener listener) {
        UMSocialService service = UMServiceFactory.getUMSocialService(DESCRIPTOR);
        service.setTitle(shareInfo.getTitle());
        service.setShareContent(shareInfo.getContent());
        service.setShareImage(shareInfo.getImageUrl());
        service.setTargetUrl(shareInfo.getUrl());
        service.postShare(context, platform.getMedia(), listener);
    }

    /**
     * The newer screens' share: the same post, its result told to a UMShareListener
     * (200 → onResult, 40000 → onCancel, other → onError).
     */
    public static void share(Context context, final SharePlatform platform, ShareData data, final UMShareListener listener) {
        // A non-null bitmap wins; otherwise the URL form is built, even when the URL is null.
        ShareInfo info = data.getImageBitmap() != null
                ? new ShareInfo(data.getImageBitmap(), data.getTitle(), data.getContent(), data.getTargetUrl())
                : new ShareInfo(data.getImageUrl(), data.getTitle(), data.getContent(), data.getTargetUrl());
        // With a null listener, null is passed on and no outcome is reported to the caller.
        share(context, platform, info, listener == null ? null : new SocializeListeners.SnsPostListener() {
            // Nothing is forwarded on start; only completion reaches the caller.
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA media, int stCode, com.umeng.socialize.bean.SocializeEntity entity) {
                // For example stCode 40000 goes to onCancel, and 500 goes to onError with the
                // message "share failed: 500".
                if (stCode == 200) {
                    listener.onResult(media);
                } else if (stCode == 40000) {
                    listener.onCancel(media);
                } else {
                    listener.onError(media, new RuntimeException("share failed: " + stCode));
                }
            }
        });
    }
}
