/*
 * Holds three new-item values, each kept as a string.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class NewPush extends BaseModel {
	public String weidanToMeNew;
	public String xunjiaToMeNew;
	public String newsReply;
}
