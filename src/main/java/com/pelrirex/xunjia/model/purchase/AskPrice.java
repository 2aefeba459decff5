/*
 * One price inquiry: its id, the supplier asked and the latest message.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

public class AskPrice extends BaseModel {

	public String askprice_id;
	public Supplier suppliers;
	public Message message;

}
