/*
 * A page of inquiries: the total count and the AskPrice entries in data.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

/**
 * MyPurchaseData
 */
public class MyPurchaseData extends BaseModel {

    public int total;
    public List<AskPrice> data;

    public MyPurchaseData() {
        super();

    }

}
