/*
 * Holds one reply to a complaint as three plain strings: time, poster and content.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 投诉回复
 */
public class ComplaintDetailInfoDataReplys extends BaseModel {
	public String time;
	public String poster;
	/**
	 * 内容
	 */
	public String content;
}
