/*
 * Response wrapper whose data field carries one order's detail.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

/**
 * 请求网络返回的采购订单详情数据模型
 *
 */
public class OrderDetailModel extends CustomDataModel {
	public OrderDetail data;
}
