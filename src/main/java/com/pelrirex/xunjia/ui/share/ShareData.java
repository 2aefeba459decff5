/*
 * Plain holder for a web page's share request (link, image link, title, text, callback id); the
 * setters do no checks, so any field can stay null.
 */
package com.pelrirex.xunjia.ui.share;

/**
 * 网页要求的分享（xxxlt://share?weblink&imgurl&title&content 或同名 JSON），callbackId 是分享结果回给网页时用的回调。
 */
public class ShareData {
    private String url;
    private String imgUrl;
    private String title;
    private String content;
    /**
     * Used when sending the share result back to the page; stays null until setCallbackId is
     * called.
     */
    private String callbackId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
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

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }
}
