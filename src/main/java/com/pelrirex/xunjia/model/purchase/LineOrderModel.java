/*
 * Serializable response wrapper pairing an int status with an OrderDetail payload.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class LineOrderModel extends BaseModel implements Serializable {

	private static final long serialVersionUID = -1577066126914816107L;
	public OrderDetail data;
	public int status;
}
