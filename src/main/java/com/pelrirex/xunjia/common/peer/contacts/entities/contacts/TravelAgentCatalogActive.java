package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

/** The reply to opening (activating) one province of the directory. */
public class TravelAgentCatalogActive extends CustomDataModel {
    public TravelAgentCatalogActiveData data;
}
