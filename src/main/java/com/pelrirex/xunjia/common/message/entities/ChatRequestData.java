/*
 * Payload holding a message id and an image URL, both strings.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ChatRequestData extends BaseModel {
	public String msgid;
	public String imgUrl;

}
