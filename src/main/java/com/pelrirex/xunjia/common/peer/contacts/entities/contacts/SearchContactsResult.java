package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/** The reply of a peer search: status and one page of results. */
public class SearchContactsResult extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public SearchContactsResultData data;
}
