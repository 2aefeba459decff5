/*
 * Public string fields for the user nested in each XunjiaModelDataItem; nothing validates or
 * converts them.
 */
package com.pelrirex.xunjia.distributor.workench.askprice.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class XunjiaModelDataItemUser extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5778330074291099726L;
    public String uid;
    public String logo;
    public String name;
    public String relation;
    public String authFlag;
}
