/*
 * Pairs a status string with a ProductUpdateInfoData list of product changes.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ProductUpdateInfo extends BaseModel
{
	public ProductUpdateInfoData data;
	public String status;
}
