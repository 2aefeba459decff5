package com.pelrirex.linechat.ui.model;

/**
 * Direction of a chat by its receiver's user type (tt): to a tourist (2) it was sent by the user,
 * to a member (1) it was received.
 */
public enum EnumType {

    SENT("发出", 2),
    RECEIVED("收到", 1);

    private String name;
    private int type;

    EnumType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
