/*
 * Pairs a status string with a ComplaintDetailInfoData payload for one complaint.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ComplaintDetailInfo extends BaseModel 
{
	/**
	 * 查询投诉信息
	 */
	public ComplaintDetailInfoData data;
	public String status;
}
