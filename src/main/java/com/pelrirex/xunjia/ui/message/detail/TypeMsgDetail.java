package com.pelrirex.xunjia.ui.message.detail;

/** The kinds of shop review shown by MsgDetailActivity; getCode() is the "type" the server reads. */
public enum TypeMsgDetail {
    GUESTBOOK("留言", 1),
    REPORT("举报", 2),
    TOUSU("投诉", 3);
    private String name;
    private int code;

    private TypeMsgDetail(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
