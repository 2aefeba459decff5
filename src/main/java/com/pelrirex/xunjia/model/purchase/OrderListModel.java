/*
 * One list row, joining an order with its supplier and product.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 采购订单列表模型
 *
 */
public class OrderListModel extends BaseModel {
	public Order order;
	public Supplier suppliers;
	public Product products;
}
