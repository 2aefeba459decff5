/*
 * Price breakdown for an order detail: a total string and a list of OrderPriceElement entries.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情价格列表
 */
public class OrderPrice extends BaseModel implements Serializable {

	private static final long serialVersionUID = -3568844006421012548L;

	public String total;

	public List<OrderPriceElement> list;
}
