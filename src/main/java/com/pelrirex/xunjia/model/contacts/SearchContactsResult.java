/*
 * Contact-search reply: a status string plus a SearchContactsResultData body, serializable under a
 * fixed version id.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class SearchContactsResult extends BaseModel implements Serializable{

	public String status;
	public SearchContactsResultData data;
	private static final long serialVersionUID = 5253306299994999933L;

}
