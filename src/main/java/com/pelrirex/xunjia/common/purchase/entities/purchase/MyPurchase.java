/*
 * Response wrapper whose data field holds a MyPurchaseData page of inquiries.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

/**
 * MyPurchase 我的询价单
 */
public class MyPurchase extends CustomDataModel {

    public MyPurchaseData data;

}
