/*
 * Response wrapper whose data field carries the purchase-order list.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

/**
 * 请求网络返回的采购订单列表数据容器
 *
 */
public class OrdersData extends CustomDataModel{
	public OrderListData data;
}
