/*
 * Holds one review ticket, with every value kept as a string, plus its list of ReplyInfo replies.
 */
package com.pelrirex.api.manager.model.onlinestore;

import com.pelrirex.api.BaseInfo;

import java.util.List;

public class ReviewDetail extends BaseInfo {
	public String id;
	public String orderID;
	public String product;
	public String type;
	public String status;
	public String content;
	public String creator;
	public String expireDate;
	public String createAt;
	public String contactMethod;
	public String contact;
	/**
	 * Stays null until assigned, so code that loops over replies must check it first.
	 */
	public List<ReplyInfo> replys;
}
