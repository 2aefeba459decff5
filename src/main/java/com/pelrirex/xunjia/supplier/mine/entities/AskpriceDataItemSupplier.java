/*
 * Holds one row of supplier ask-price data in plain string and int fields, each read and written
 * through a matching getter and setter with no checks or conversion.
 */
package com.pelrirex.xunjia.supplier.mine.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class AskpriceDataItemSupplier extends BaseModel {

	private String askprice_id;
	private String distribut_is;
	private String distribut_name;
	private String message_id;
	/**
	 * This is the only numeric field, so it reads 0 until setState is called, while the string
	 * fields read null.
	 */
	private int state;
	private String new_content;
	/**
	 * Kept as a raw string, so no date parsing or format check happens here.
	 */
	private String create_time;
	private String logo_url;

	public String getAskprice_id() {
		return askprice_id;
	}

	public void setAskprice_id(String askprice_id) {
		this.askprice_id = askprice_id;
	}

	public String getDistribut_is() {
		return distribut_is;
	}

	public void setDistribut_is(String distribut_is) {
		this.distribut_is = distribut_is;
	}

	public String getDistribut_name() {
		return distribut_name;
	}

	public void setDistribut_name(String distribut_name) {
		this.distribut_name = distribut_name;
	}

	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getNew_content() {
		return new_content;
	}

	public void setNew_content(String new_content) {
		this.new_content = new_content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getLogo_url() {
		return logo_url;
	}

	public void setLogo_url(String logo_url) {
		this.logo_url = logo_url;
	}
}
