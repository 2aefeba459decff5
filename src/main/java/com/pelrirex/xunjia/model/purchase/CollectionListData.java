/*
 * A page of favourites: the total count and the list of Collection entries.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class CollectionListData extends BaseModel {

	public int total;
	public List<Collection> list;

}
