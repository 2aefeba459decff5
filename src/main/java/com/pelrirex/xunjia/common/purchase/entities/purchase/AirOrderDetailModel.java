/*
 * Wraps an AirOrderDetail as the data payload of a CustomDataModel response, kept Serializable
 * with a fixed version id.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

import java.io.Serializable;

/**
 * AirOrderDetailModel
 *
 */
public class AirOrderDetailModel extends CustomDataModel implements Serializable {

	private static final long serialVersionUID = -121874126676923767L;
	public AirOrderDetail data;
}
