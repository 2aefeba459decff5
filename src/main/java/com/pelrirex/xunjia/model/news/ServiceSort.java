/*
 * Extends BaseModel with a status string and a ServiceSortData payload.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class ServiceSort extends BaseModel {

	public String status;
	public ServiceSortData data;
	
}
