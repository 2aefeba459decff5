/*
 * Holds a total kept as a String plus the list of OrderInfoDataItem orders.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class OrderInfoData extends BaseModel {
	/**
	 * #列表内容。
	 */
	public String total;
	public List<OrderInfoDataItem> list;
}
