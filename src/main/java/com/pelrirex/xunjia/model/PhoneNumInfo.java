/*
 * Serializable record for one phone number with its uid, name and relation, plus a selection flag.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PhoneNumInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String phone;
	public String uid;
	public String name;
	public String relation;
	/**
	 * Primitive boolean, so a new instance starts unchecked (false).
	 */
	public boolean checked;
}
