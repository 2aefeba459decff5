/*
 * Serializable payload holding one MessageDetialInfoDataOrder under the order field.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoData extends BaseModel implements Serializable {
	private static final long serialVersionUID = 7060629066750646903L;
	public MessageDetialInfoDataOrder order;

}
