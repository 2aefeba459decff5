/*
 * Payload of PhoneContacts: the list of matched numbers and one string field, t.
 */
package com.pelrirex.xunjia.common.peer.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class PhoneContactsData extends BaseModel {
    public List<PhoneContactsDataListItem> list;
    public String t;
}
