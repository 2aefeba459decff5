/*
 * Serializable wrapper on BaseModel pairing a status string with a PersonalInfoData payload, which
 * must stay Serializable for Java serialization of this class to succeed.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class PersonalInfo extends BaseModel implements Serializable{

	private static final long serialVersionUID = 3355765739874042838L;
	public String status;
	public PersonalInfoData data;
	
}
