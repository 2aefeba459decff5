/*
 * CustomDataModel carrying one XunjiaModelData body.
 */
package com.pelrirex.xunjia.model.business;

import com.pelrirex.xunjia.model.CustomDataModel;

/**
 * 询价建议外购和询价好供应商
 * 
 */
public class XunjiaModel extends CustomDataModel {
	public XunjiaModelData data;
}
