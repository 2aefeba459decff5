/*
 * A list of price inquiries with its total count; note that the list field is itself named data.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class MyPurchaseData extends BaseModel {
	public List<AskPrice> data;
	public int total;
}
