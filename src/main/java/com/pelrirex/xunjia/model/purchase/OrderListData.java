/*
 * Payload of the purchase-order list response: a total count plus the entries, each bundling an
 * order, a supplier and a product.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

/**
 * 请求网络返回的采购订单列表数据模型
 *
 */
public class OrderListData extends BaseModel {
	public int total;                                     // 总条数
	public List<OrderListModel> list;                     // 列表数据
}
