/*
 * Reply carrying a TravelAgentCatalogData body, built on the frame-package CustomDataModel.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class TravelAgentCatalog extends CustomDataModel {

	public TravelAgentCatalogData data;
}
