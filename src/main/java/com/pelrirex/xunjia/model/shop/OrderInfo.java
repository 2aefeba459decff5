/*
 * Pairs a status string with an OrderInfoData list of orders.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class OrderInfo extends BaseModel {
    public OrderInfoData data;
    public String status;

}
