/*
 * One serializable price row inside OrderPrice, mixing text fields with int counts and amounts
 * such as p_room_num, p_settlement_num and inventory.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

/**
 * 采购订单价格元素模型
*
 */
public class OrderPriceElement extends BaseModel implements Serializable{
	private static final long serialVersionUID = 921024744044433529L;
	public String p_type;
	public String p_type_id;
	public String p_room;
	public int p_room_num;
	public String p_settlement;
	public int p_settlement_num;
	public int p_market;
	public int p_fixed;
	public int p_preferential;
	public String p_cashback;
	public int inventory;
}
