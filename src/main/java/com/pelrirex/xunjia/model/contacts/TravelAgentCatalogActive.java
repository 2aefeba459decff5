/*
 * Reply carrying a TravelAgentCatalogActiveData body on the frame-package CustomDataModel.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class TravelAgentCatalogActive extends CustomDataModel {
	public TravelAgentCatalogActiveData data;
}
