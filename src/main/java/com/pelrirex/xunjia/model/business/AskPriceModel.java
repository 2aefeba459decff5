/*
 * CustomDataModel carrying an AskPriceData body, exposed both as a public field and through
 * getData and setData.
 */
package com.pelrirex.xunjia.model.business;

import com.pelrirex.xunjia.model.CustomDataModel;

/**
 * 询价好供应商
 *
 */
public class AskPriceModel extends CustomDataModel {
	public AskPriceData data;

	public AskPriceData getData() {
		return data;
	}

	public void setData(AskPriceData data) {
		this.data = data;
	}

}
