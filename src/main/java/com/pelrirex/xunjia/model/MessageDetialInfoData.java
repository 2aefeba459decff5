/*
 * Serializable payload holding just one order.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoData extends BaseModel implements Serializable {

    private static final long serialVersionUID = 7060629066750646903L;
    public MessageDetialInfoDataOrder order;

}
