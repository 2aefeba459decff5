package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

/** The business directory reply: per-province counts and a summary. */
public class TravelAgentCatalog extends CustomDataModel {
    public TravelAgentCatalogData data;
}
