package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

/**
 * Holds a list of TravelNewReviewsCountDataItem entries; the list is null until assigned.
 */
public class TravelNewReviewsCountData extends BaseModel {
    public List<TravelNewReviewsCountDataItem> list;
}
