/*
 * One education entry in ProfileDetialData.stuExp, mirroring the work-history fields with school
 * and major in place of company and position.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataStuExpItem extends BaseModel  implements Serializable {

	public String school;
	public String department;
	public String major;
	public String intro;
	public String entryTime;
	public String endTime;
	
	
	private static final long serialVersionUID = 1L;
}
