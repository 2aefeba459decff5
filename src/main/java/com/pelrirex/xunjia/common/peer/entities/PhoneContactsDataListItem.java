package com.pelrirex.xunjia.common.peer.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/** One matched number: p = phone, u = member uid, r = relation to me, n = the member's name. */
public class PhoneContactsDataListItem extends BaseModel {
    public String p;
    public String u;
    public String r;
    public String n;
}
