/*
 * Response wrapper whose data field holds credit cancellation records.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class CreditCancelInfo extends CustomDataModel {

    public CreditCancelRecordData data;
}
