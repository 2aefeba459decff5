/*
 * Wraps a status string and a CatalogInfo payload.
 */
package com.pelrirex.xunjia.common.peer_new.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class CatalogResponse extends BaseModel {
    public String status;

    public CatalogInfo data;
}
