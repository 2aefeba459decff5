/*
 * Holds a phone-contacts reply: a status string plus a PhoneContactsData payload, serializable
 * under a fixed version id.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * 手机联系人列表
 * 
 *
 */
public class PhoneContacts extends BaseModel implements
		Serializable {

	public String status;
	public PhoneContactsData data;
	private static final long serialVersionUID = 5376041965386232155L;

}
