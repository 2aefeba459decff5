/*
 * Review counts kept as strings, plus the list of TravelNewReviewDataItem entries.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class TravelNewReviewData extends BaseModel{

	
	public String total;//评论总数
	public String totalHiQ;//最有用评论数
	public String reviewUser;//本篇新闻总评论用户数
	public List<TravelNewReviewDataItem> list;
	
}
