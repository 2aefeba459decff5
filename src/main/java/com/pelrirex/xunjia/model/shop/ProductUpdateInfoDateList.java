/*
 * One product change record: its text, time, type, type ID and product, all held as plain public
 * Strings with no conversion.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ProductUpdateInfoDateList extends BaseModel
{
	/**
	 * data-list-item
	 */
	//内容。
	public String info;
	//时间。
    public String date;
    //类型。
    public String type;
    //修改ID。
    public String typeID;
    //修改的产品。
    public String product;
}
