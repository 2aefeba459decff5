package com.pelrirex.linechat.ui.model;

/**
 * One emoji: its text code (name, e.g. "[微笑]"), picture name and drawable id.
 */
public class ChatEmotion {
    private String name;
    private String pic;
    private int resId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
