/*
 * Profile-detail reply: a status string and a ProfileDetialData body, built on the common-package
 * BaseModel.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class ProfileDetial extends BaseModel implements Serializable {

	public String status;
	public ProfileDetialData data;
	private static final long serialVersionUID = 2387294667614031859L;
	

}
