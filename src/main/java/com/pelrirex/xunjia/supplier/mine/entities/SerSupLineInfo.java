/*
 * Wraps a list of SupLineInfo entries as the data field of a CustomDataModel, stored and returned
 * as given.
 */
package com.pelrirex.xunjia.supplier.mine.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

import java.util.List;

public class SerSupLineInfo extends CustomDataModel {

	private List<SupLineInfo> data;

	public List<SupLineInfo> getData() {
		return data;
	}

	public void setData(List<SupLineInfo> data) {
		this.data = data;
	}
}
