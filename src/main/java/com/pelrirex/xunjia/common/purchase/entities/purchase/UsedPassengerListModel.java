/*
 * Wraps UsedPassengerData in the data field of a response model.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class UsedPassengerListModel extends CustomDataModel
{
    public UsedPassengerData data;
}
