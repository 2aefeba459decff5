/*
 * Pairs each second-level push category with a display name and an integer code from 0 to 5.
 * getCode gives the number to compare with a push's subtype.
 */
package com.pelrirex.xunjia.jpush;

/**
 * Jpush推送二级分类
 *
 */
public enum STypeSysPush {

    /**
     * 系统通知
     */
    SYS_0("系统通知", 0),
    /**
     * 游客订单
     */
    SYS_1("游客订单", 1),
    /**
     * 同行订单
     */
    SYS_2("同行订单", 2),
    /**
     * 系统公告
     */
    SYS_3("系统公告", 3),
    /**
     * 系统活动
     */
    SYS_4("系统活动", 4),
    /**
     * 同行推广
     */
    SYS_5("同行推广", 5);


    private String name;
    private int code;

    STypeSysPush(String name, int code) {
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
