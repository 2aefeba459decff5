/*
 * Serializable profile response with a status string and a ProfileDetialData body that holds the
 * profile sections.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.profile;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ProfileDetial extends BaseModel implements Serializable {
	private static final long serialVersionUID = 2387294667614031859L;
	public String status;
	public ProfileDetialData data;
}
