/*
 * Serializable news entry; every field is a String except rc_update_time, which is a long.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class TravelNewDataItem extends BaseModel implements Serializable{

	private static final long serialVersionUID = -1403514389279513795L;
	
	public String flag;
	public String imgPath;
	public String summary;
	public String channel;//新闻标签（如：美食|图片)
	public String rCount;//评论数
	public String linkPath;
	public String id;
	public String title;
	public String read;
	/**
	 * The only numeric field; it stays 0 when never set.
	 */
	public long rc_update_time;
	public String time;
	
}
