package com.pelrirex.xunjia.common.peer.contacts.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/** The contacts reply: a status string and the groups/peers payload. */
public class Contacts extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5376041965386232155L;
    public String status;
    public ContactsData data;
}
