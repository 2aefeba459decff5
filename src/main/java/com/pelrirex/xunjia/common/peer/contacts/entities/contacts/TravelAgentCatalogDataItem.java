/*
 * One catalog entry held entirely as strings, so a check such as state against "1" is a string
 * match, not a numeric test.
 */
package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/** One province of the directory: state "1" = opened. */
public class TravelAgentCatalogDataItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String areaID;
    public String applyCount;
    public String state;
    public String total;
    public String needCost;
}
