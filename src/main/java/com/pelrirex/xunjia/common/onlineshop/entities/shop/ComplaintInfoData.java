/*
 * Holds one page of complaint entries together with the total count, kept as a string.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class ComplaintInfoData extends BaseModel {
	public List<ComplaintInfoDataList> list;
	public String total;
}
