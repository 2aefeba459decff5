package com.pelrirex.xunjia.common.peer.contacts.entities.contacts;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/** One page of search results; next_page "0" means there is no further page. */
public class SearchContactsResultData extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String total;
    public List<SearchContactsResultDataItem> list;
    public String next_page;
    public TravelAgentCatalogData catalogData;
}
