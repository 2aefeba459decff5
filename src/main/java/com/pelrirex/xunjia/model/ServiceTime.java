/*
 * Reply holding a status string and a list of strings.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.util.List;

public class ServiceTime extends BaseModel {
	public String status;
	public List<String> data;
}
