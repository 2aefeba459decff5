/*
 * Friend-relation states between me and another user, each with a Chinese display label and an
 * integer code from -1 (unregistered) to 3.
 */
package com.pelrirex.xunjia.ui.peer.type;

public enum TypeCertRelation {
    NOT_OPEN("未开通（未注册）", -1),
    NO_NO("非好友（双方都未请求）", 0),
    YES_YES("是好友（双方都同意）", 1),
    YES_NO("我关注别人（我请求，对方未答应）", 2),
    NO_YES("别人关注我（对方请求，我未答应", 3);

    private String name;
    private int code;

    private TypeCertRelation(String name, int code) {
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
