/*
 * Serializable tourist contact on an order: name, phone and note, all strings.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoDataOrderTouristInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = -9180965417164109465L;
    public String name;
    public String phone;
    public String note;

}
