/*
 * Describes one complaint entry in a list; every field, hasReply included, is kept as a string.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ComplaintInfoDataList extends BaseModel {
	public String createAt;
	public String hasReply;
	public String id;
	public String msg;
	public String product;
	public String type;
}
