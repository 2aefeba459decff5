/*
 * Serializable name and value string pair, forming one row of an order's order_info list.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoDataOrderInfoItem extends BaseModel implements Serializable {

    private static final long serialVersionUID = -2023155138073797422L;

    public String name;
    public String value;

}
