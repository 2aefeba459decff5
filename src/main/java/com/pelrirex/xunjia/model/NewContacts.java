/*
 * Serializable response for viewing friend info, made of a status and a NewContactsData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

/**
 * 查看其他好友信息
 */
public class NewContacts extends BaseModel implements Serializable {

    private static final long serialVersionUID = 5253306299994999933L;
    public String status;

    public NewContactsData data;
}
