package com.pelrirex.xunjia.supplier.workench.order.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * Field names follow the response keys shown in the comments below, so keep them unchanged.
 */
public class SupLineOrder extends BaseModel {

	public String agent;
	public String createtime;

	/**
	 * "from_cityname": "青岛", "name": "开心邮轮",
	 */
	public String from_cityname;
	public String logo_url;
	public String name;
	/**
	 * 支付状态
	 * 2.待发团 4.已发团待结算 5.已完团 6.已服务
	 */
	public int order_status;
	public String order_no;
	/**
	 * "person_num": 20, "price": 100, "type": 1, "type_name": "班期订单",
	 */
	public int person_num;
	public int price;
	/**
	 *  1.班期订单 2.询价订单
	 */
	public int type;

}
