/*
 * Serializable payment summary of an order: sum, deposit and status, all strings.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoDataOrderPaymentInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = -5904510772535496653L;
	public String sum;
	public String deposit;
	public String status;

}
