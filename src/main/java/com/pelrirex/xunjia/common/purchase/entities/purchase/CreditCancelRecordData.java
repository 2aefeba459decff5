/*
 * Groups the credit cancellation records with a cancel_life string kept alongside them.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class CreditCancelRecordData extends BaseModel {

    public String cancel_life;
    public List<CreditCancelRecord> list;
}
