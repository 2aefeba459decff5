/*
 * One entry in PhoneContactsData.list, carrying three string fields p, u and r.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class PhoneContactsDataListItem extends BaseModel {

	public String p;
	public String u;
	public String r;
}
