/*
 * Serializable model pairing a status string with a NewContactsData payload under a fixed
 * serialVersionUID.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class NewContacts extends BaseModel implements Serializable {
	public String status;
	public NewContactsData data;
	private static final long serialVersionUID = 5253306299994999933L;

}
