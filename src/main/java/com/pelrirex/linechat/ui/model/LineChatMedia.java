package com.pelrirex.linechat.ui.model;

/**
 * One attachment of a chat message: t the kind (1 picture, 10 CRM link, 11 product, ...), url the
 * picture, ct a JSON or text payload, l a link and lt its text, iu an icon.
 */
public class LineChatMedia {
    private String t;
    private String url;
    private String ct;
    private String l;
    private String lt;
    private String iu;

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCt() {
        return ct;
    }

    public String getL() {
        return l;
    }

    public String getLt() {
        return lt;
    }

    public String getIu() {
        return iu;
    }
}
