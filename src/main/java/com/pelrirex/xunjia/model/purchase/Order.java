/*
 * Serializable holder for one purchase order's summary: its number, creation time, item count,
 * price text and status, all kept as strings except the int count.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

/**
 * 采购订单号等信息模型
 *
 */
public class Order extends BaseModel implements Serializable{
	private static final long serialVersionUID = 3561475624243580254L;

	public String order_no;	     //订单号
	public String createtime;    //生成订单时间
	public int num;              //商品数量
	public String price;         //价格
	public String status;        //订单状态
}
