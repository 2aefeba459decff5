/*
 * Serializable single-user block in ServiceSortData, declaring the same eight string fields as
 * each ServiceSortDataItem in its list.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class ServiceSortDataUser extends BaseModel implements Serializable{

	private static final long serialVersionUID = -1291662699892058317L;
	
	
	public String name;//用户名称
	/**
	 * score, views and jifen are strings; parse them before comparing numerically.
	 */
	public String score;//分数
	public String views;//浏览次数
	public String id;//用户标识
	public String NO;//es:201
	public String city;//城市名字如:哈尔滨
	public String jifen;//用户积分(如1000)
	public String imgPath;//用户头像路径
	
	
	
}
