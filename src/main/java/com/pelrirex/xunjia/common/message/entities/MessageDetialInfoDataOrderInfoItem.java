/*
 * Serializable name and value pair; one row of an order's order_info list.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoDataOrderInfoItem extends BaseModel implements Serializable {
	private static final long serialVersionUID = -2023155138073797422L;
	public String name;
	public String value;
}
