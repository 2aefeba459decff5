/*
 * One contact row of the new-contacts list. It is serializable and holds public string fields for
 * uid, relation, name, company, sex, from_city, position and department.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class NewContactsDataItem extends BaseModel implements Serializable {
	private static final long serialVersionUID = -8542946970199920274L;
	public String uid;
	public String relation;
	public String name;
	public String company;
	public String company_short_name;
	public String auth_flag;
	public String sex;
	public String from_city;
	public String position;
	public String busi_type;
	public String department;
}
