/*
 * Response model that declares its own status, msg and data fields rather than extending
 * CustomDataModel. Data bundles a category list, an OrderPrice, a product name, a url and the int
 * fields target and league.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;
import com.pelrirex.xunjia.model.Categorie;

import java.util.List;

public class ShelvesMsgModel extends BaseModel {

	public int status;
	public String msg;
	public Data data;

	public class Categories extends BaseModel {
		public List<Categorie> list;
		public String total;
	}

	public class Data extends BaseModel {
		public Categories categories;
		public OrderPrice price;
		public int target;
		public String product_name;
		public String cn_url;
		public int league;
	}

}
