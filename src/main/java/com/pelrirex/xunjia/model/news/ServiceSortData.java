/*
 * Serializable payload: uid, imgBase, one ServiceSortDataUser and a list of ServiceSortDataItem,
 * two types that declare the same eight fields.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ServiceSortData extends BaseModel implements Serializable{

	private static final long serialVersionUID = 5774881146172388967L;
	public String uid;//用户ID
	public String imgBase;
	public ServiceSortDataUser user;
	
	public List<ServiceSortDataItem> list;
	
}
