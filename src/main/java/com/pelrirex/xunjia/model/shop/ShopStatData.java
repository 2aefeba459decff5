/*
 * Groups three statistics blocks, before, shop and yesterday, each its own model class.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ShopStatData extends BaseModel 
{
    public ShopStatDataBefore before;
    public ShopStatDataShop shop;
    public ShopStatDataYesterday yesterday;
}
