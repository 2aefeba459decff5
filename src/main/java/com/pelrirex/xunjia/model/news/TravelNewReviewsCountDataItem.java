/*
 * Pairs an id string with a ct string; nothing else is declared.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class TravelNewReviewsCountDataItem extends BaseModel{

	public String id;
	public String ct;
	
	
}
