/*
 * Share content a merchant page sends, filled from JSON; only the URL has a setter, so native code
 * can replace it after parsing.
 */
package cncn.mochou.hybrid.param;

/**
 * 商户网页要分享的内容：{"image","title","content","url"}
 */
public class MCHybridParamShare {
    private String image;
    private String title;
    private String content;
    private String url;

    public String getImage() {
        return image;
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
