package com.pelrirex.xunjia.supplier.workench.order.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 订单报价信息
 */
public class SupModPriceElement extends BaseModel {

	/**
	 * 报价数目
	 */
	public int person_num;
	/**
	 * 房间数
	 */
	public int p_room_num;
	/**
	 * 套餐ID
	 */
	public String p_type_id;

}
