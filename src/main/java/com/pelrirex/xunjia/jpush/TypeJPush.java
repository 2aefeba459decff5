/*
 * Pairs each first-level push category with a log name and an integer code (0, 1, 2, 3, 6, 10).
 * PushReceiver compares the extras' "type" value with getCode and logs getName for the match.
 */
package com.pelrirex.xunjia.jpush;

/**
 * Jpush推送一级分类
 *
 */
public enum TypeJPush {

    /**
     * 用户聊天消息
     */
    TYPE_CHAT("握手消息", 0),
    /**
     * 网店相关消息
     */
    TYPE_SHOP("网店相关消息", 1),
    /**
     * 名片相关消息
     */
    TYPE_PEER("名片相关消息", 2),
    /**
     * 通知消息
     */
    TYPE_NOTICE("通知消息", 3),

    /**
     * kefu
     */
    TYPE_KEFU("在线客服消息", 6),
    /**
     * 网页弹窗消息
     */
    TYPE_WEB_POPUP_WINDOWN("网页弹窗消息", 10);


    private String name;
    private int code;

    TypeJPush(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
