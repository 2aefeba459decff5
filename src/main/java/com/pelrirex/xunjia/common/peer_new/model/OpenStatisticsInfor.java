/*
 * Holds a status and a Statistics payload whose download and include counts are strings, unlike
 * CatalogInfo.Catalog's int counts.
 */
package com.pelrirex.xunjia.common.peer_new.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class OpenStatisticsInfor extends BaseModel implements Serializable {
    public String status;

    public Statistics data;

    public class Statistics extends BaseModel implements Serializable {
        public String download_count;
        public String include_count;
    }
}
