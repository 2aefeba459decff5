/*
 * Plain holder that pairs a uid string with a relation string.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class PhoneContactsDataList extends BaseModel{

	public String uid;
	public String relation;
}
