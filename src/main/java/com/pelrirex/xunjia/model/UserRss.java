/*
 * Reply holding a status string and a list of strings.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class UserRss extends BaseModel {

	public String status;
	public List<String> data;

}
