/*
 * Carries one search hit as plain strings; nothing here parses or checks them, and any field never
 * set stays null.
 */
package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/** One peer found by a search. */
public class SearchContactsResultDataItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cellphone;
    public String position;
    public String relation;
    public String name;
    public String sex;
    public String company;
    public String uid;
    public String from_city;
    public String busi_type;
    public String auth_flag;
    public String department;
}
