/*
 * Response wrapper whose data field holds the user's price inquiries.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

public class MyPurchase extends CustomDataModel {
	public MyPurchaseData data;
}
