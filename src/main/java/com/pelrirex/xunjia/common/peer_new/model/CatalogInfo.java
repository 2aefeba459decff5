/*
 * Holds a catalog reply: event counters, share content, event rules and a list of per-province
 * catalogs. They are Serializable so parts can travel as intent extras.
 */
package com.pelrirex.xunjia.common.peer_new.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class CatalogInfo extends BaseModel implements Serializable {
    public EventData event_data;
    public EventShare event_share;
    public EventRules event_rules;
    public List<Catalog> catalog;

    /**
     * As a non-static inner class, each instance keeps a hidden reference to its enclosing
     * CatalogInfo. Serializing one therefore also writes that CatalogInfo, and creating one needs
     * an outer instance. The same holds for the other nested classes here.
     */
    public class EventData extends BaseModel implements Serializable {
        public int download_limit;
        public int downloaded;
        public int viewed_limit;
        public int viewed;
    }

    public class EventRules extends BaseModel implements Serializable {
        public String deadline;
        public List<String> rules;
    }

    public class EventShare extends BaseModel implements Serializable {
        public String title;
        public String content;
        public String imgurl;
        public String weblink;
    }

    public class Catalog extends BaseModel implements Serializable {
        public String zone_id;
        public String province_name;
        public int included_count;
        public int download_count;
        public int state;
    }
}
