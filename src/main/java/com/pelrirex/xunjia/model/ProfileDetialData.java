/*
 * Body of a profile-detail reply, grouping user info, contact, company, work history, study
 * history and a PersonalInfoData record into one serializable object.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;
import com.pelrirex.xunjia.model.news.PersonalInfoData;

import java.io.Serializable;
import java.util.List;

public class ProfileDetialData extends BaseModel implements Serializable {
	public ProfileDetialDataUserInfo userinfo;//	个人信息
	public ProfileDetialDataContact contact;//	联系方式
	public ProfileDetialDataCompany company;// 公司信息
	public List<ProfileDetialDataExpItem> exp;//	从业经历
	public List<ProfileDetialDataStuExpItem> stuExp; //		 教育经历，stuExp等字段均可能没有，注意使用时判断是否为null
	
	
	/**
	 * Typed from the news model package, unlike the other members here.
	 */
	public PersonalInfoData personal_info_data;
	private static final long serialVersionUID = -2787399872382078210L;

}
