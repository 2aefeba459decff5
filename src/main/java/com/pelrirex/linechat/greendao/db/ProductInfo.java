package com.pelrirex.linechat.greendao.db;

/**
 * A product card sent in a chat: picture, title, original and current price, and its page.
 */
public class ProductInfo {
    private String img_url;
    private String title;
    private String o_price;
    private String price;
    private String link;

    public String getImg_url() {
        return img_url;
    }

    public String getTitle() {
        return title;
    }

    public String getO_price() {
        return o_price;
    }

    public String getPrice() {
        return price;
    }

    public String getLink() {
        return link;
    }
}
