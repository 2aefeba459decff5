package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * Pairs an id with a ct value, both kept as Strings, so ct needs parsing before numeric use.
 */
public class TravelNewReviewsCountDataItem extends BaseModel {
    public String id;
    public String ct;
}
