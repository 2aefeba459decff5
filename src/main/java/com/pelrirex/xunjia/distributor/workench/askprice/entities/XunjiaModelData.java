/*
 * Holds a list of XunjiaModelDataItem entries plus the string fields np and total, all public and
 * set directly.
 */
package com.pelrirex.xunjia.distributor.workench.askprice.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class XunjiaModelData extends BaseModel implements Serializable {
    private static final long serialVersionUID = -2276843958489242578L;
    public List<XunjiaModelDataItem> list;
    public String np;
    public String total;
}
