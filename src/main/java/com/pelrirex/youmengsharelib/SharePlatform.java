/*
 * Lists the share targets, each pairing the Umeng SHARE_MEDIA value that ShareHelper posts to with
 * the Chinese label shown for it. getIconResId returns 0 for every constant.
 */
package com.pelrirex.youmengsharelib;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享平台：名称、图标和对应的友盟分享媒体。
 */
public enum SharePlatform {
    WECHAT(SHARE_MEDIA.WEIXIN, "微信"),
    WECHATMOMENTS(SHARE_MEDIA.WEIXIN_CIRCLE, "朋友圈"),
    SINAWEIBO(SHARE_MEDIA.SINA, "新浪微博"),
    QQ(SHARE_MEDIA.QQ, "QQ"),
    QZONE(SHARE_MEDIA.QZONE, "QQ空间"),
    SMS(SHARE_MEDIA.SMS, "短信");

    private final SHARE_MEDIA media;
    private final String label;

    SharePlatform(SHARE_MEDIA media, String label) {
        this.media = media;
        this.label = label;
    }

    public SHARE_MEDIA getMedia() {
        return media;
    }

    public String getLabel() {
        return label;
    }

    /**
     * 0 = no icon; the grid then shows the label alone.
     */
    public int getIconResId() {
        return 0;
    }
}
