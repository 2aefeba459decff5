/*
 * One catalog row keyed by areaID, with applyCount, state, total and needCost held as strings.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class TravelAgentCatalogDataItem extends BaseModel   implements Serializable{
	public String areaID;
	public String applyCount;
	public String state;
	public String total;
	public String needCost;

	
	private static final long serialVersionUID = -1555992074468328004L;
}
