/*
 * Serializable order record: ids, type, times, status and refund details as strings. Tourist info,
 * an info list of name/value rows and payment info are nested.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class MessageDetialInfoDataOrder extends BaseModel implements Serializable {
	/**
	 * order_status holds one of these four string codes, "0" to "3". Match with equals, since they
	 * are strings.
	 */
	public static final String ORDER_STATUS_UNTREADED = "0";
	public static final String ORDER_STATUS_CONFIRM = "1";
	public static final String ORDER_STATUS_COMPLETE = "2";
	public static final String ORDER_STATUS_INVALID = "3";
	private static final long serialVersionUID = 7936014640891043384L;
	public String orderid;
	public String order_type;
	public String create_at;
	public String deal_time;
	public String order_status;
	public String refund;
	public String flag;
	public String refund_time;
	public String refund_intro;
	public String refund_money;
	public String refund_title;
	public MessageDetialInfoDataOrderTouristInfo tourist_info;
	public List<MessageDetialInfoDataOrderInfoItem> order_info;
	public MessageDetialInfoDataOrderPaymentInfo payment_info;
}
