/*
 * One saved favourite: its id, creation time string, the product and that product's supplier.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

public class Collection extends BaseModel {

	public String collect_id;
	public String createtime;
	public Product products;
	public Supplier suppliers;

}
