/*
 * Groups a list of MyCommentDataItem entries with a total string and a linkBase string, all public
 * and null until assigned.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class MyCommentData extends BaseModel {
    public String total;
    public String linkBase;
    public List<MyCommentDataItem> list;
}
