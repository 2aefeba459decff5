/*
 * Extends CustomDataModel, holding a TravelNewReviewsCountData payload in data.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.model.CustomDataModel;

public class TravelNewReviewsCount extends CustomDataModel{

	public TravelNewReviewsCountData data;
	
}
