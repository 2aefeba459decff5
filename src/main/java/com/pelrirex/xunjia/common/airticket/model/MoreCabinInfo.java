/*
 * Wraps a response whose data.list holds CabinInfo items, the same type top-level FlightInfo keeps
 * in classzList; Data is a non-static inner class.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class MoreCabinInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 4755293789950092660L;
    public Data data;

    public class Data extends BaseModel implements Serializable {
        private static final long serialVersionUID = -5701329829883658599L;
        public List<CabinInfo> list;
    }
}
