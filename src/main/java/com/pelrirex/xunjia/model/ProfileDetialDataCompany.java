/*
 * Company section of a profile, where every member is a display string, serializable under a fixed
 * version id.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataCompany extends BaseModel  implements Serializable{
	public String name; //			 公司名称
	public String from_city; //	 所在地	
	public String main_busi; //	 主营业务
	public String busi_type; //	 公司类型（目的地接社，出境组团社...）
	public String logo; //			 公司logo
	/**
	 * Held apart from busi_type, so the two fields can carry different values.
	 */
	public String company_type;//公司类型
	public String representative;//负责人
	public String position;//职位
	private static final long serialVersionUID = -8702945509388120190L;
}
