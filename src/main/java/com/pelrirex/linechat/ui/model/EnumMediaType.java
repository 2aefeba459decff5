/*
 * Media kinds, each with a display name and the numeric code used for an attachment's t; only the
 * code can be read, through getType.
 */
package com.pelrirex.linechat.ui.model;

/**
 * Kinds of chat attachments (media "t").
 */
public enum EnumMediaType {

    MEDIA_TYPE_IMAGE("图片", 1),
    MEDIA_TYPE_CRM("客户动态", 10),
    MEDIA_TYPE_PROD("产品", 11);

    private String name;
    private int type;

    EnumMediaType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
