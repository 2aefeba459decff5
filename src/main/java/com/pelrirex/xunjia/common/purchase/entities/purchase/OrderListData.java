/*
 * A page of orders: the total count plus one OrderListModel per entry.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

/**
 * OrderListData
 */
public class OrderListData extends BaseModel {

    public int total;

    public List<OrderListModel> list;

}
