/*
 * Carries the fields of one complaint as plain strings, with the replies to it held in a list.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class ComplaintDetailInfoData extends BaseModel {

	public String orderID;
	public String id;
	public String creator;
	public String product;
	public String content;
	public String status;
	public String createAt;
	public String type;
	public String contact;
	public String contactMethod;
	public String expireDate;

	/**
	 * One entry per reply, each with the time, poster and content strings.
	 */
	public List<ComplaintDetailInfoDataReplys> replys;

}
