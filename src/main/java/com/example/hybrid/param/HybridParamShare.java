/*
 * Only url has a setter, so code can swap the link to share while the image, title and content
 * keep the values they were given.
 */
package com.example.hybrid.param;

/**
 * 网页要分享的内容：{"imgUrl","title","content","url"}
 */
public class HybridParamShare {
    private String imgUrl;
    private String title;
    private String content;
    private String url;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
