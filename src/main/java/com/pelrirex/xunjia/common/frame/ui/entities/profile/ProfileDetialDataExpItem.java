/*
 * Serializable work-history entry with company, department, position, intro, entryTime and
 * endTime. All are strings, so no date format is enforced here.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.profile;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataExpItem extends BaseModel implements Serializable{
	private static final long serialVersionUID = -4658109213820841823L;
	public String company;
	public String department;
	public String position;
	public String intro;
	
	public String entryTime;
	public String endTime;
}
