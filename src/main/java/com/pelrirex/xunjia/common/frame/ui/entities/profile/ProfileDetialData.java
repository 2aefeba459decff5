/*
 * Serializable profile body that groups the user info, contact and company sections with a
 * PersonalInfoData block. It also holds two lists, one item per work-history entry and one per
 * education entry.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.profile;

import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.PersonalInfoData;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ProfileDetialData extends BaseModel implements Serializable{
	private static final long serialVersionUID = -2787399872382078210L;
	public ProfileDetialDataUserInfo userinfo;
	public ProfileDetialDataContact contact;
	public ProfileDetialDataCompany company;
	public List<ProfileDetialDataExpItem> exp;
	public List<ProfileDetialDataStuExpItem> stuExp;
	public PersonalInfoData personal_info_data;
}
