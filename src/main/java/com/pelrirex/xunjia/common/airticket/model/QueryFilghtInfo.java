/*
 * Wraps a flight query response: data holds a count and a list of top-level FlightInfo, each
 * carrying its own CabinInfo list; nothing ties count to list.size().
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class QueryFilghtInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -1282313014575385443L;
    public Data data;

    public class Data extends BaseModel implements Serializable {
        private static final long serialVersionUID = -2132217344436969146L;
        public int count;
        public List<FlightInfo> list;
    }
}
