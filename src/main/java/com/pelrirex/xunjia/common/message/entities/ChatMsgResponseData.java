/*
 * Chat response payload that carries a single credit value as text.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ChatMsgResponseData extends BaseModel {
	public String credit;

}
