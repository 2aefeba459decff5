/*
 * Serializable user response made of a status string and a ContactsUserInfoData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * 用户
 */
public class ContactsUserInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = -4286641155670628267L;
    public String status;
    public ContactsUserInfoData data;

}
