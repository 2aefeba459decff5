/*
 * Response wrapper holding a status string, a message and a ChatMsgResponseData payload.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ChatMsgResponse extends BaseModel {
	public String status;
	public ChatMsgResponseData data;
	public String msg;
}
