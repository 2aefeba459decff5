/*
 * Wraps only a list of TravelNewReviewsCountDataItem entries.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class TravelNewReviewsCountData extends BaseModel{

	public List<TravelNewReviewsCountDataItem> list;
	
}
