/*
 * Payload of TravelAgentCatalogActive; its three values are kept as strings, so callers convert
 * them and must allow null.
 */
package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class TravelAgentCatalogActiveData extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String cost;
    public String accessibleBefore;
    public String accessibleNew;
}
