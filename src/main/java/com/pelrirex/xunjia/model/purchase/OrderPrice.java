/*
 * Price breakdown: a list of OrderPriceElement rows and the overall total as text; serializable so
 * OrderDetail can hold it.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 采购订单价格模型
 *
 */
public class OrderPrice extends BaseModel implements Serializable{
	private static final long serialVersionUID = -3568844006421012548L;
	public List<OrderPriceElement> list;
	public String total;
}
