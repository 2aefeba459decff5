/*
 * Extends BaseModel with a status string and a TravelNewReviewData payload.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

public class TravelNewReview extends BaseModel{

	public String status;
	public TravelNewReviewData data;
	
}
