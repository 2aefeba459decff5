/*
 * Response wrapper whose data field holds one OrderDetail.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

/**
 * OrderDetailModel
 */
public class OrderDetailModel extends CustomDataModel {

    public OrderDetail data;
}
