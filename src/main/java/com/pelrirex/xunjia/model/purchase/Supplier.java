/*
 * Supplier details used with products, orders, shelves and signings; short_name starts empty
 * rather than null.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 采购商品供应商信息模型
 *
 */
public class Supplier extends BaseModel{
	public String logo_url;
	public String logo;
	public String name;
	public String id;
	public String short_name = "";
	public String address;
	public String fax;
	public String zone;
	public String tel;
	public String type;
}
