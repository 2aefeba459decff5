/*
 * One page of contact-search results: total, the item list, next_page and a TravelAgentCatalogData
 * block.
 */
package com.pelrirex.xunjia.model.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class SearchContactsResultData extends BaseModel  implements Serializable{

	public String total;
	public List<SearchContactsResultDataItem> list;
	public String next_page;
	/**
	 * Reuses the catalog type that TravelAgentCatalog also carries.
	 */
	public TravelAgentCatalogData catalogData;
	private static final long serialVersionUID = -128023431004689905L;
}
