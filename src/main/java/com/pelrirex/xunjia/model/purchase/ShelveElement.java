/*
 * One shelf entry: its shelf id and listing time with the supplier and product it refers to.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 我的货架 请求网络数据模型
 *
 */
public class ShelveElement extends BaseModel{
	public String shelves_id;                // 货架产品id
	public String createtime;                // 上架时间
	public Supplier suppliers;
	public Product products;
}
