/*
 * Pairs the cancel_life string with the list of cancellation records.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class CreditCancelRecordData extends BaseModel {
	public String cancel_life;
	public List<CreditCancelRecord> list;
}
