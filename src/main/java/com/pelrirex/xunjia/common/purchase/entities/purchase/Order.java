/*
 * Summary of one order with its status, number, creation time, price string and item count, kept
 * Serializable.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class Order extends BaseModel implements Serializable {

	private static final long serialVersionUID = 3561475624243580254L;

	public String status;
	public String order_no;
	public String createtime;

	public String price;
	public int num;

}
