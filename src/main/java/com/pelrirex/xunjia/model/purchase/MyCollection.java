/*
 * Response wrapper whose data field holds a page of favourites.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

public class MyCollection extends CustomDataModel {
	public CollectionListData data;
}
