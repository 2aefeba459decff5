/*
 * Serializable saved-passenger record; its passengerName, mobile, document_type and nodocuments
 * fields match keys that SubAirTicketOrder sends.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class UsedPassenger extends BaseModel implements Serializable{
	private static final long serialVersionUID = 4543074855258635561L;
	public String passenger_id;// id
	public String passengerName;// 名字
	public int passengerType;// 旅客性质
	public String mobile;// 手机号
	public int document_type;// 证件类型
	public String nodocuments;// 证件号码
}
