/*
 * Response wrapper pairing a status string with a LastMessageData payload.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class LastMessage extends BaseModel {
	public String status;
	public LastMessageData data;

}
