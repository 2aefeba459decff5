/*
 * Extends BaseModel with a status string and a TravelNewData payload.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class TravelNew extends BaseModel{

	public String status;
	public TravelNewData data;
	
}
