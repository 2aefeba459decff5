/*
 * Wraps a list response: data holds the SupLineOrder rows and an integer total count alongside
 * them.
 */
package com.pelrirex.xunjia.supplier.model;

import com.pelrirex.xunjia.entity.BaseModel;
import com.pelrirex.xunjia.model.CustomDataModel;

import java.util.List;

public class SupLineOrdersModel extends CustomDataModel {

	public SupLineOrdersData data;
	
	public class SupLineOrdersData extends BaseModel{
		public List<SupLineOrder> list;
		
		public int total; 
	}
}
