/*
 * Serializable response wrapper pairing a status string with a MessageDetialInfoData payload.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class MessageDetialInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 5096925705701300833L;
	public String status;
	public MessageDetialInfoData data;

}
