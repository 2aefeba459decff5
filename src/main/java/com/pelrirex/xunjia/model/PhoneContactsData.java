/*
 * Payload of PhoneContacts: a list of PhoneContactsDataListItem entries and a field t.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class PhoneContactsData extends BaseModel {

	public List<PhoneContactsDataListItem> list;
	public String t;
}
