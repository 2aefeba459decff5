/*
 * Serializable company section of a profile: name, position, company and business types, main
 * business, logo, origin city and representative, all kept as strings.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.profile;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataCompany extends BaseModel implements Serializable{
	private static final long serialVersionUID = -8702945509388120190L;
	public String name;
	public String position;
	public String company_type;
	public String busi_type;
	public String main_busi;
	public String logo;
	
	public String from_city;
	
	public String representative;
}
