/*
 * Data holder for one purchase order's full detail, carried in OrderDetailModel's data field. It
 * mixes contact, payment and account-credit strings with int status codes, a nested OrderPrice for
 * the price breakdown and a string map for the appraisal.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.Map;

/**
 * 采购商品订单详情模型
 *
 */
public class OrderDetail extends BaseModel implements Serializable{
	private static final long serialVersionUID = 627095428850017943L;	
	
	//评价JSON //key
	public static final String APPRAISE_SCORE_ID="score_id";	 	     //评价分数
	public static final String APPRAISE_APPRAISE_CONTENT="appraise_content";	 	// 评价内容
	public static final String APPRAISE_APPRAISE_TIME="appraise_time";   //评价时间
	
	public String visitors_mobile;        //游客手机
	public String visitors_name;          //游客姓名
	
	public String confirm_method;         //确认方式
	public String return_time;            //返团日期
	public String destory_time;
	public String business_phone;         //业务手机
	public String business_contact;       //业务联系人
	public String repayment_date;         //账单还款日
	public String finance_payment_url;    //交款跳转地址
	public String finance_payment_type;   //交款参数
	public String finance_checksum;       //交款参数
	public String product_name;           //商品名称
	public String s_note;                 //订单备注
	public String margin;                 //帐户保证金
	public String credit;                 //帐户使用金额
	public String type_time;              //支付时间
	public String credit_balance;         //帐户剩余信用点数额
	/**
	 * Starts as "0.00" instead of null, so code that reads it before any value is assigned still
	 * gets a numeric-looking string.
	 */
	public String total_amount = "0.00";  //总计价格
	public OrderPrice price;              //结算的价格族
	public String balance;
	public int order_status;              //订单状态
	public int apply_status;              //退款申请状态
	public int payment_status;            //支付状态
	public String send_teamtime;          //发团日期
	public int cancel_order_reason_id;
	public Map<String,String> appraise; 	 						 //评价信息
}
