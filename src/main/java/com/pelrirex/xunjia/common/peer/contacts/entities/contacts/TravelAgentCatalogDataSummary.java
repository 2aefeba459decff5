/*
 * Totals across the whole catalog, kept as unparsed strings; callers convert them and must handle
 * null when a value is absent.
 */
package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class TravelAgentCatalogDataSummary extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String travelAgentTotal;
    public String areaCount;
    public String needCost;
    public String applyCount;
}
