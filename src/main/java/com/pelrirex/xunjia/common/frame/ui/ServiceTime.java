/*
 * Data model holding a status string and a list of strings.
 */
package com.pelrirex.xunjia.common.frame.ui;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class ServiceTime extends BaseModel {
	public String status;
	public List<String> data;
}
