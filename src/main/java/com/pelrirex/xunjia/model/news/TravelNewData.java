/*
 * Serializable news page: endofList and total as strings, image and link bases, a top list of
 * TravelNewTopDataItem and the main list of TravelNewDataItem.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class TravelNewData extends BaseModel implements Serializable{

	private static final long serialVersionUID = 5768696393070439753L;
	
	/**
	 * A String, not a boolean, so callers compare its text.
	 */
	public String endofList;//是否为列表尾部
	public String total;//新闻总条目数
	public String imgBase;//只针对推荐新闻有效
	public String linkBase;//只针对推荐新闻有效
	public List<TravelNewTopDataItem> top;
	
	public List<TravelNewDataItem> list;
	
}
