/*
 * Holds the full detail of one order: contact, schedule, status, credit, payment and price fields,
 * plus an appraisal map.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.Map;

/**
 * OrderDetail
 */
public class OrderDetail extends BaseModel implements Serializable {

	/**
	 * appraise is keyed by the APPRAISE_ constants below; looking up a missing key gives null.
	 */
	public Map<String, String> appraise;
	public static final String APPRAISE_APPRAISE_CONTENT = "appraise_content";
	public static final String APPRAISE_APPRAISE_TIME = "appraise_time";
	public static final String APPRAISE_SCORE_ID = "score_id";
	public String s_note;
	public String confirm_method;
	public String destory_time;
	public String return_time;

	public int apply_status;
	public String credit;
	public String margin;
	public String repayment_date;
	public String balance;
	public String credit_balance;
	public String product_name;
	public int order_status;
	public int cancel_order_reason_id;
	/**
	 * total_amount starts as "0.00" and support_balance_pay as 0, so both have a value before any
	 * data is filled in.
	 */
	public String total_amount = "0.00";
	public String visitors_name;
	public String visitors_mobile;
	public String type_time;
	public String send_teamtime;
	public String business_contact;
	public String business_phone;
	public int payment_status;
	public String finance_checksum;
	public String finance_payment_url;
	public String finance_payment_type;

	private static final long serialVersionUID = 627095428850017943L;
	public OrderPrice price;
	public int support_balance_pay = 0;
}
