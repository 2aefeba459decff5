/*
 * Directory payload used by TravelAgentCatalog and by search result pages: a per-province catalog
 * list plus one summary, either possibly null.
 */
package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class TravelAgentCatalogData extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public List<TravelAgentCatalogDataItem> catalog;
    public TravelAgentCatalogDataSummary summary;
}
