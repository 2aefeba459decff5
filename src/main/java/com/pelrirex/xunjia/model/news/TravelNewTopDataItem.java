/*
 * Serializable entry for TravelNewData.top, with the same string fields as TravelNewDataItem minus
 * channel, read, time and rc_update_time.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class TravelNewTopDataItem extends BaseModel implements Serializable{

	private static final long serialVersionUID = 5190566650169868240L;
	
	public String flag;//部分标志
	public String imgPath;
	public String summary;
	public String linkPath;
	public String id;
	public String title;
	public String rCount;//评论数
	
}
