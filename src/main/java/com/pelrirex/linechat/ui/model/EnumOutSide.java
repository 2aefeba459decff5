/*
 * Enum with one constant that pairs a text label with the code 1.
 */
package com.pelrirex.linechat.ui.model;

public enum EnumOutSide {

    OUT_SIDE("外部数据需要更新", 1);

    private String name;
    private int code;

    EnumOutSide(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
