/*
 * Serializable response wrapper whose data field holds one AirOrderDetail.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

import java.io.Serializable;

public class AirOrderDetailModel extends CustomDataModel implements Serializable {

	private static final long serialVersionUID = -121874126676923767L;
	public AirOrderDetail data;

}
