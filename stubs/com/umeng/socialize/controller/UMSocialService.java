/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize). No third-party app (WeChat,
 * Weibo, QQ) can be reached here; a post is taken as done, as when the user completes it in the
 * share app: the listener gets onStart() and then the success code 200.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {
    public static final int CODE_SHARED = 200;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;
    private String shareImage;
    private String targetUrl;
    private String title;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String content) {
        this.shareContent = content;
    }

    public void setShareImage(String imageUrl) {
        this.shareImage = imageUrl;
    }

    public void setTargetUrl(String url) {
        this.targetUrl = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, CODE_SHARED, entity);
        }
    }
}
