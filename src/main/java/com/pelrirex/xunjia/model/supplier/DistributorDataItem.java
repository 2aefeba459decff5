/*
 * Holds four private String fields, each with a plain getter and setter. The accessors do no
 * checks or conversion, so any value, including null or an empty string, is stored and returned
 * exactly as given. Callers read and write the item only through these pairs.
 */
package com.pelrirex.xunjia.model.supplier;

import com.pelrirex.xunjia.base.BaseModel;

public class DistributorDataItem extends BaseModel{
	private String distributor_cid;//邀请渠道商或邀请服务商ID 	
	private String time; //提交申请时间 	
	private String travel_service; //提交服务商时的旅游服务 	
	private String sup_status; //服务商或渠道商的状态
	
	public String getDistributor_cid() {
		return distributor_cid;
	}
	public void setDistributor_cid(String distributor_cid) {
		this.distributor_cid = distributor_cid;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTravel_service() {
		return travel_service;
	}
	public void setTravel_service(String travel_service) {
		this.travel_service = travel_service;
	}
	public String getSup_status() {
		return sup_status;
	}
	public void setSup_status(String sup_status) {
		this.sup_status = sup_status;
	}
}
