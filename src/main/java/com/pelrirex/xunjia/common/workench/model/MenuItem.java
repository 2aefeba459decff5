package com.pelrirex.xunjia.common.workench.model;

import com.pelrirex.xunjia.common.frame.utils.entity.BaseModel;

import java.io.Serializable;

public class MenuItem extends BaseModel implements Serializable {

	public int type_id;
	public String name;
	public String url;
	public String icon_url;
	/**
	 * resId is a plain int, so it reads 0 until assigned.
	 */
	public int resId;

}
