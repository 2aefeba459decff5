/*
 * Serializable response for viewing a contact, made of a status string and a ContactsData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * 查看其他好友信息
 */
public class Contacts extends BaseModel implements Serializable {


    private static final long serialVersionUID = 5376041965386232155L;
    public String status;
    public ContactsData data;

}
