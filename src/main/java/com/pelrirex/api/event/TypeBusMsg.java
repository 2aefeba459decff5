/*
 * Enumerates message categories, each with a Chinese display name, an integer code and a count,
 * exposed through getters; the first six use codes 0 to 5, the next four use 100 to 103, and
 * TYPE_DEFAULT uses -1.
 */
package com.pelrirex.api.event;

public enum TypeBusMsg {

    TYPE_NOTICE("系统通知", 0, 100),
    TYPE_SHOP("游客订单", 1, 100),
    TYPE_B2B("采购订单", 2, 100),
    TYPE_SYS_ANNOUNCE("平台公告", 3, 200),
    TYPE_SYS_EVENT("热门活动", 4, 100),
    TYPE_ADVERTISE("同行推广", 5, 100),
    TYPE_LINE_CHAT("在线客服", 100, 100),
    TYPE_TOURISTS_DONG_TAI("客户动态", 101, 1),
    TYPE_ZAO_BAO("文游界早报", 102, 1),
    TYPE_NIM_CHAT("同业洽谈", 103, 10),
    TYPE_DEFAULT("默认", -1, 10);

    private int code;
    private String name;
    private int count;

    TypeBusMsg(String name, int code, int count) {
        this.name = name;
        this.code = code;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public int getCount() {
        return count;
    }
}
