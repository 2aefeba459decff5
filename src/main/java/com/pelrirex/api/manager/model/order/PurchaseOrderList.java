/*
 * Holds a total plus a list of Orders, each pairing a supplier, a product and an order summary.
 */
package com.pelrirex.api.manager.model.order;

import com.pelrirex.api.BaseInfo;

import java.util.List;

public class PurchaseOrderList extends BaseInfo {
    /**
     * A non-static inner class, so each Orders needs an enclosing PurchaseOrderList.
     */
    public class Orders extends BaseInfo {
        public Supplier supplier;
        public Product products;
        public OrderInfo order;
    }

    public int total;
    public List<Orders> list;
}
