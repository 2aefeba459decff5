/*
 * One order list row, joining the order summary with its supplier and product.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * OrderListModel
 */
public class OrderListModel extends BaseModel {

    public Order order;

    public Supplier suppliers;

    public Product products;


}
