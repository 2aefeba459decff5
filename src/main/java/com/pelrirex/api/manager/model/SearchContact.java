/*
 * Holds a page of contact search results with next_page and total. It also has catalog data made
 * of per-area Catalog rows and one Summary.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.manager.model.db.ContactInfo;

import java.util.List;

/**
 *
{
"list": [
{
"uid": "",
"mail": "",
"name": "",
"phone": ""
}
]
}

 */
public class SearchContact extends BaseInfo {

    /**
     * The inner classes here are non-static, so each instance is tied to an enclosing
     * SearchContact.
     */
    public class Summary extends BaseInfo {
        public String travelAgentTotal;
        public String areaCount;
        public String applyCount;
        public String needCost;
    }

    public class Catalog extends BaseInfo {
        public String areaID;
        public String total;
        public String applyCount;
        public String state;
        public String needCost;

    }

    public class CatalogData extends BaseInfo {
        public List<Catalog> catalog;
        public Summary summary;
    }

    public CatalogData catalogData;

    public List<ContactInfo> list;

    /**
     * Unlike the string counts in Summary and Catalog, these paging values are ints.
     */
    public int next_page;
    public int total;

}
