/*
 * Publisher summary attached to each XunjiaModelDataItem: uid, name, logo, relation and authFlag,
 * all held as strings.
 */
package com.pelrirex.xunjia.model.business;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class XunjiaModelDataItemUser extends BaseModel  implements Serializable{
	private static final long serialVersionUID = 5778330074291099726L;
	public String uid;
	public String name;
	public String logo;
	public String relation;
	public String authFlag;
	
}
