/*
 * Holds sinceID and maxID as strings, with no other fields or methods.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class TravelNewSection extends BaseModel{

	public String sinceID;
	public String maxID;
	
	
}
