/*
 * Holds one page of order items together with the total count, kept as a string.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class OrderInfoData extends BaseModel {
    public List<OrderInfoDataItem> list;
    public String total;
}
