/*
 * Wraps an OrderListData payload in the data field of a CustomDataModel response.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class OrdersData extends CustomDataModel
{
    public OrderListData data;
}
