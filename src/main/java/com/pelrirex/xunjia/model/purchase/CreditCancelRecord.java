/*
 * One credit cancellation application: reason id, attempt count, apply and handling dates, result,
 * remarks and settlement amount. Every field, including the amount and the count, is a string.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

public class CreditCancelRecord extends BaseModel {

	public String reason_id;
	public String times_type; // 申请次数
	public String apply_time; // 申请日期
	public String deal_result; // 处理结果
	public String deal_info; // 处理意见
	public String balance; // 结算金额
	public String deal_time; // 处理日期(时间)

}
