/*
 * Catalog body: a list of TravelAgentCatalogDataItem entries keyed by area, plus one
 * TravelAgentCatalogDataSummary of totals.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class TravelAgentCatalogData extends BaseModel   implements Serializable{

	public List<TravelAgentCatalogDataItem> catalog;
	public TravelAgentCatalogDataSummary summary;

	
	private static final long serialVersionUID = -4234632180411182458L;
}
