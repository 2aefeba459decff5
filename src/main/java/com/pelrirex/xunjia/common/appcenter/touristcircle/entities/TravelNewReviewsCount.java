/*
 * Wraps a TravelNewReviewsCountData payload in a CustomDataModel subclass whose only added field
 * is data.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class TravelNewReviewsCount extends CustomDataModel {
    public TravelNewReviewsCountData data;
}
