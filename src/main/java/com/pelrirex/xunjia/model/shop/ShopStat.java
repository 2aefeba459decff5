/*
 * Pairs a status string with the nested ShopStatData statistics.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ShopStat extends BaseModel
{
	public String status;
    public ShopStatData data;
}
