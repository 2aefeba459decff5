/*
 * Wraps one order's detail in the data field of a CustomDataModel. The inner data class carries
 * order identifiers, agent, name, line id, head count, return and departure times, support fields,
 * an integer total price and a list of price elements. Each element holds a price type and its id,
 * a count, settlement price, room count, cashback, room difference and inventory. Both inner
 * classes are non-static, so each instance needs an enclosing SupLineOrderMsgModel.
 */
package com.pelrirex.xunjia.supplier.model;

import com.pelrirex.xunjia.entity.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;

import java.io.Serializable;
import java.util.List;

public class SupLineOrderMsgModel extends CustomDataModel{
	
	public SupLineOrderMsgData data;
	
	public class SupLineOrderMsgData extends BaseModel implements Serializable{

		private static final long serialVersionUID = 2697899275900564803L;

		public String order_no;
		
		public String order_s_n;
		
		public String agent;
		
		public String name;
		
		public String line_id;
		
		public int total_num; //总人数
		
		public String return_time;
		
		public String send_teamtime; //发团时间
		
		public String travel_service;
		
		public String support;
		
		public String checked_support;
		
		public int total_price;
		
		public List<SupOderPriceElement> list;
	}
	
	public class SupOderPriceElement extends BaseModel implements Serializable{

		private static final long serialVersionUID = 3946066823098665827L;

		public String p_type;
		
		public String p_type_id;
		
		public int p_num;
		
		public int p_settlement; //结算价
				
		public int p_room_num; //房间数
		
		public int p_cashback; //返现金额
		
		public int p_room; //房差
		
		public int inventory; //库存
	}
}
