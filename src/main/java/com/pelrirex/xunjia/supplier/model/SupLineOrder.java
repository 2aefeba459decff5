/*
 * Holds one order row as public fields: order number, logo URL, name, type, creation time, agent,
 * integer price, head count, departure city and status code.
 */
package com.pelrirex.xunjia.supplier.model;

import com.pelrirex.xunjia.entity.BaseModel;

public class SupLineOrder extends BaseModel {
	public String order_no;
	
	public String logo_url;
	
	public String name;
	
	public int type;
	
	public String createtime;
	
	public String agent;
	   
	public int price;
	
	public int person_num;
	
	public String from_cityname;
	
	public int order_status;
}
