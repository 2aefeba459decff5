package com.pelrirex.xunjia.common.peer.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/** A number from the phone book, with the member it belongs to (uid, relation) when the server knows it. */
public class PhoneNumInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String phone;
    public String uid;
    public String name;
    public String relation;
    public boolean checked;
    /** What the list shows for the number: not registered, or registered under a name. */
    public String status;
}
