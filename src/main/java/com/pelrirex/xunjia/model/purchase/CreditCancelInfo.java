/*
 * Response wrapper whose data field holds credit cancellation records.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

public class CreditCancelInfo extends CustomDataModel {
	public CreditCancelRecordData data;

}
