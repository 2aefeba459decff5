/*
 * One work-history entry in ProfileDetialData.exp; entryTime and endTime are kept as raw strings,
 * so any date parsing is left to callers.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataExpItem extends BaseModel implements Serializable{
	public String company;//	 公司		
	public String department;//部门		
	public String position;//	 职位		
	public String intro; //			 简介
	public String entryTime; //	 入职时间
	public String endTime; //		 离职时间
	private static final long serialVersionUID = -4658109213820841823L;
	
}
