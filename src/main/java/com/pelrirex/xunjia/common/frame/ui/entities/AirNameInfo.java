/*
 * Serializable airport entry holding its code, its name and a checked flag.
 */
package com.pelrirex.xunjia.common.frame.ui.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * 机场信息
 * 
 */
public class AirNameInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 806745115621633735L;
	public String code;
	public String airname;
	public boolean checked;
}
