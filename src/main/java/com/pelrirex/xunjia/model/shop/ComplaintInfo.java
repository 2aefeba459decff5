/*
 * Pairs a status string with a ComplaintInfoData page of complaint summaries.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ComplaintInfo extends BaseModel 
{
	public ComplaintInfoData data;
	public String status;
}
