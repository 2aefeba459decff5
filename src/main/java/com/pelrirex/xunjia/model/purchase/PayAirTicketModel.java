/*
 * Response wrapper whose data is a plain string map; KEY names its order-status entry.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

import java.util.Map;

public class PayAirTicketModel extends CustomDataModel{
	public static final String KEY="order_status";
	public Map<String,String> data;
}
