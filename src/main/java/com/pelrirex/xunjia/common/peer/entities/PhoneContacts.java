package com.pelrirex.xunjia.common.peer.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/** The reply to an uploaded phone book: which numbers belong to members. */
public class PhoneContacts extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public PhoneContactsData data;
}
