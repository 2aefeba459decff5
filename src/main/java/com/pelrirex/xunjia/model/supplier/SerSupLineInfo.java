/*
 * Extends CustomDataModel with a list of SupLineInfo day plans, exposed through a plain getter and
 * setter.
 */
package com.pelrirex.xunjia.model.supplier;

import com.pelrirex.xunjia.model.CustomDataModel;

import java.util.List;

public class SerSupLineInfo extends CustomDataModel{
	private List<SupLineInfo> data;

	public List<SupLineInfo> getData() {
		return data;
	}

	public void setData(List<SupLineInfo> data) {
		this.data = data;
	}
}
