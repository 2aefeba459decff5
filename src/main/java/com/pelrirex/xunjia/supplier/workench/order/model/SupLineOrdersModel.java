/*
 * Response wrapper for a list of line orders: data carries an integer total and a list of
 * SupLineOrder rows.
 */
package com.pelrirex.xunjia.supplier.workench.order.model;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class SupLineOrdersModel  extends CustomDataModel {

	
	public SupLineOrdersData data;
	
	public class SupLineOrdersData extends BaseModel{
		public int total;
		public List<SupLineOrder> list;
	}
	
}
