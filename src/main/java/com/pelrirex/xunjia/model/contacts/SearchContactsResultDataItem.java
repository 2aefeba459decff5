/*
 * One contact found by search, with identity, company and certification fields, all strings;
 * auth_flag shares its name with the profile and login models.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class SearchContactsResultDataItem extends BaseModel  implements Serializable{
	private static final long serialVersionUID = -8542946970199920274L;
	public String cellphone;
	public String position;
	public String relation;
	public String name;
	public String sex;
	public String company;
	public String uid;
	public String from_city;
	public String busi_type;
	public String auth_flag;
	public String department;
}
