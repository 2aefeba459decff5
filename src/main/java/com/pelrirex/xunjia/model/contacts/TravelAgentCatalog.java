package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.model.CustomDataModel;

public class TravelAgentCatalog extends CustomDataModel {

	/**
	 * Same data type as SearchContactsResultData.catalogData, and null until assigned.
	 */
	public TravelAgentCatalogData data;
}
