/*
 * Carries one share's image (URL or Bitmap), title, text and link; ShareHelper reads the title,
 * content, image URL and link from it. The static defaults belong to the class, not to an
 * instance, and are not serialized with it. Apart from the content, which has a setter, the fields
 * are fixed at construction.
 */
package com.pelrirex.youmengsharelib;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 分享内容：图片（地址或图片本身）、标题、文字和链接。It travels to the share sheet as an intent
 * extra, so the bitmap is not serialized.
 */
public class ShareInfo implements Serializable {

    /** 网页提供的默认分享图片、文字和标题 */
    public static Bitmap defaultImage;
    public static String defaultContent;
    public static String defaultTitle;

    private String imageUrl;
    /**
     * Transient, so it is lost in serialization; each constructor sets either this or imageUrl and
     * leaves the other null.
     */
    private transient Bitmap imageBitmap;
    private String title;
    private String content;
    private String url;
    private String wxFlag;

    public ShareInfo(String imageUrl, String title, String content, String url) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public ShareInfo(Bitmap imageBitmap, String title, String content, String url) {
        this.imageBitmap = imageBitmap;
        this.title = title;
        this.content = content;
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public String getWxFlag() {
        return wxFlag;
    }

    @Override
    public String toString() {
        // The bitmap is not included in the text.
        return "ShareInfo{title=" + title + ", content=" + content + ", imageUrl=" + imageUrl + ", url=" + url + "}";
    }
}
