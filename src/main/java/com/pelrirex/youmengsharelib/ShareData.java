/*
 * Holds one share's content for the newer share screens: an image given as a URL or as a Bitmap,
 * plus title, text, target link and a to-tourist flag. The constructor used decides which image
 * field is set. ShareHelper's ShareData overload checks the bitmap first and falls back to the
 * URL, so this choice decides how the share is built.
 */
package com.pelrirex.youmengsharelib;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 分享内容（新版分享页用）：图片（地址或图片本身）、标题、文字、链接，以及分享给游客时的标记。
 * imageBitmapBig 是要整张分享出去的大图，设了它就分享图片而不带链接。
 */
public class ShareData implements Serializable {

    /**
     * Static, so one value is shared by all instances; static fields are not written out when an
     * instance is serialized.
     */
    public static Bitmap imageBitmapBig;

    private String imageUrl;
    /**
     * Transient, so it is null after deserialization and ShareHelper then builds from imageUrl.
     */
    private transient Bitmap imageBitmap;
    private String title;
    private String content;
    private String targetUrl;
    private String toTourist;

    /**
     * Leaves imageBitmap null, so ShareHelper takes the URL form.
     */
    public ShareData(String imageUrl, String title, String content, String targetUrl) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    /**
     * Leaves imageUrl null; ShareHelper uses this bitmap while it is non-null.
     */
    public ShareData(Bitmap imageBitmap, String title, String content, String targetUrl) {
        this.imageBitmap = imageBitmap;
        this.title = title;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getToTourist() {
        return toTourist;
    }

    public void setToTourist(String toTourist) {
        this.toTourist = toTourist;
    }
}
