/*
 * An inquiry entry that pairs an id with its supplier and its latest message.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 询价单 AskPrice
 */
public class AskPrice extends BaseModel {

	public String askprice_id;

	public Supplier suppliers;

	public Message message;

	public AskPrice() {
		super();

	}

}
