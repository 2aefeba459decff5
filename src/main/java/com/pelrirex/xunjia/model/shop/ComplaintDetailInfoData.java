/*
 * Holds one complaint's fields as public Strings plus its list of replies; dates and IDs stay
 * text, so any comparison or arithmetic on them needs parsing first.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class ComplaintDetailInfoData extends BaseModel
{
	public String id;
	public String status;
	public String expireDate;
	public String type;
	public String product;
	public String content;
	public String contact;
	public String contactMethod;
	public String orderID;
	public String creator;
	public String createAt;
	public List<ComplaintDetailInfoDataReplys> replys;
}
