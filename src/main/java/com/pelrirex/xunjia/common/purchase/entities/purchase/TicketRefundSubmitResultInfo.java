/*
 * Response model for a ticket refund submit; it adds nothing to CustomDataModel.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class TicketRefundSubmitResultInfo extends CustomDataModel
{
    
}
