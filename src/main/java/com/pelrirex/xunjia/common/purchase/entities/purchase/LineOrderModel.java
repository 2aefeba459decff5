/*
 * Wraps a status code and an OrderDetail payload; unlike the CustomDataModel wrappers, it extends
 * BaseModel directly.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * LineOrderModel
 */
public class LineOrderModel extends BaseModel implements Serializable {

	private static final long serialVersionUID = -1577066126914816107L;
	public int status;
	public OrderDetail data;
}
