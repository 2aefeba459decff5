/*
 * One reply on a complaint: its time, content and poster, all kept as Strings.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ComplaintDetailInfoDataReplys extends BaseModel
{
	/**
	 *replys
	 */
	public String time;
	public String content;
	public String poster;
}
