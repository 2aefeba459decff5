/*
 * Holds a parsed complaint detail response: the payload in data plus a status string.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 投诉信息
 */
public class ComplaintDetailInfo extends BaseModel {

	public ComplaintDetailInfoData data;
	public String status;



}
