package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * Summary row in the complaint list. hasReply is a string, not a boolean.
 */
public class ComplaintInfoDataList extends BaseModel
{
	/**
	 * list
	 */
	//投诉id。
	public String id;
	//被投诉的产品。
    public String product;
    //投诉是否有回复。
    public String hasReply;
    //投诉类型。
    public String type;
    //投诉内容。
    public String msg;
    //投诉创建时间。
    public String createAt;
}
