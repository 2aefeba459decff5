/*
 * Catalog-wide figures: travelAgentTotal, areaCount, needCost and applyCount, the last two also
 * named on each TravelAgentCatalogDataItem.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class TravelAgentCatalogDataSummary extends BaseModel   implements Serializable{
	public String travelAgentTotal;
	public String areaCount;
	public String needCost;

	private static final long serialVersionUID = 2172259254743558346L;
	public String applyCount;
}
