/*
 * Response wrapper pairing a status string with a ChatRequestData payload.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ChatRequest extends BaseModel {
	public String status;
	public ChatRequestData data;

}
