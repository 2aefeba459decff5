/*
 * Groups a list of TravelNewReviewDataItem entries with total, totalHiQ and reviewUser strings
 * that must be parsed before numeric use.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class TravelNewReviewData extends BaseModel {
    public String total;
    public String totalHiQ;
    public String reviewUser;
    public List<TravelNewReviewDataItem> list;
}
