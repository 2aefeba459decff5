package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.model.CustomDataModel;

public class TravelAgentCatalogActive extends CustomDataModel {
	/**
	 * Null until assigned, so check it before reading cost or the access fields.
	 */
	public TravelAgentCatalogActiveData data;
}
