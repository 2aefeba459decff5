/*
 * Holds a total kept as a String plus a list of ProductUpdateInfoDateList entries, one per change.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class ProductUpdateInfoData extends BaseModel
{
	/**
	 * #列表内容。
	 */
	public String total;
	public List<ProductUpdateInfoDateList> list;
}
