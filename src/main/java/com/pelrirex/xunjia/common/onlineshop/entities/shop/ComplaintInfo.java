/*
 * Wraps a complaint list response: the paged payload in data plus a status string.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 投诉信息
 */
public class ComplaintInfo extends BaseModel {
	public ComplaintInfoData data;
	public String status;
}
