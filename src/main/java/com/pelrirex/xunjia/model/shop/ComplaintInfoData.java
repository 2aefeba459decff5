/*
 * Holds a total count kept as a String beside a list of ComplaintInfoDataList entries.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class ComplaintInfoData extends BaseModel
{
	/**
	 * data
	 */
	public String total;
	public List<ComplaintInfoDataList> list;
}
