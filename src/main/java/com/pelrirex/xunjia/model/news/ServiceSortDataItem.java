/*
 * Serializable entry with eight string fields, the same names and types as ServiceSortDataUser,
 * though the two classes share no type beyond BaseModel.
 */
package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class ServiceSortDataItem extends BaseModel implements Serializable{

	
	private static final long serialVersionUID = -2092045615041953437L;
	
	public String name;//用户名称
	/**
	 * Kept as a string like views and jifen, so numeric use needs parsing first.
	 */
	public String score;//分数
	public String views;//浏览次数
	public String id;//用户标识
	public String NO;//es:201
	public String city;//城市名字如:哈尔滨
	public String jifen;//用户积分(如1000)
	public String imgPath;//用户头像路径
	
	
}
