/*
 * Carries one distributor row in four string fields, exposed only through unchecked getters and
 * setters, so each field stays null until it is set.
 */
package com.pelrirex.xunjia.supplier.mine.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class DistributorDataItem extends BaseModel {

	private String distributor_cid;
	private String sup_status;

	/**
	 * Time is held as a raw string, and no parsing or ordering is applied to it here.
	 */
	private String time;
	private String travel_service;// 出游服务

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
