package com.pelrirex.linechat.ui.model;

/**
 * A tapped phone number or web address in a chat, posted (sticky) for the screen that handles it.
 */
public class LinkUrl {
    private final String phone;
    private final String url;

    public LinkUrl(String phone, String url) {
        this.phone = phone;
        this.url = url;
    }

    public String getPhone() {
        return phone;
    }

    public String getUrl() {
        return url;
    }
}
