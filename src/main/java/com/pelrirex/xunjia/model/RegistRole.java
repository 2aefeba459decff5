/*
 * Id and name pair for one registration role.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class RegistRole extends BaseModel {
	public String id;
	public String name;
}
