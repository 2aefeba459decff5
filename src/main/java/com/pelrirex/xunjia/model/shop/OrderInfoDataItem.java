package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class OrderInfoDataItem extends BaseModel {
	/**
	 * item(正常情况应该叫OrderInfoListItem)
	 */
	//订单编号
	public String oid;
	//订单标题
	public String title;
	//出行日期
	public String tripDate;
	//订单类型
	public String oType;
	/**
	 * oStatus, payStatus, bookCount and payAmount all arrive as strings, not numbers.
	 */
	public String oStatus;
	//下单时间
	public String createAt;
	//支付状态
	public String payStatus;
	//订单联系人
	public String bookMan;
	//出行人数
	public String bookCount;
	//金额。
	public String payAmount;

	// 未处理
	public static final int TYPE_UNTREATED = 0;
	// 已确认
	public static final int TYPE_COMFIRMED = 1;
	// 已处理
	public static final int TYPE_DEALED = 2;
	// 已作废
	public static final int TYPE_INVALID = 3;
	/**
	 * The filter codes run from 0 to 4. TYPE_ALL uses -1, so it never collides with any of them.
	 */
	public static final int TYPE_CANCELED = 4;


	// 全部
	public static final int TYPE_ALL = -1;
}
