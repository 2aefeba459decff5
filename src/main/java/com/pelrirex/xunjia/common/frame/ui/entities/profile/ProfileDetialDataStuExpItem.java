/*
 * Serializable education entry with school, department, major, intro, entryTime and endTime, all
 * kept as strings.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.profile;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataStuExpItem extends BaseModel implements Serializable{
	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = 1L;
	public String school;
	public String department;
	public String major;
	public String intro;
	
	public String entryTime;
	public String endTime;
}
