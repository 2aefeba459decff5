/*
 * Result body with cost, accessibleBefore and accessibleNew, all held as strings, so comparing
 * them numerically needs parsing.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class TravelAgentCatalogActiveData extends BaseModel   implements Serializable{
	public String cost;
	public String accessibleBefore;
	public String accessibleNew;

	private static final long serialVersionUID = -5024987648834530164L;
}
