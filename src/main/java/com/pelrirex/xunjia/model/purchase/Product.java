/*
 * Serializable product summary used in order, shelf and list rows; name and from_cityname start
 * empty rather than null.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

/**
 * 采购商品模型
 *
 */
public class Product extends BaseModel implements Serializable{
	private static final long serialVersionUID = -2727008938935437280L;
	public String url;
	public String price;
	public String logo_url;
	public String id;
	public String from_cityname = "";
	public String name = "";
	public String type;
}
