/*
 * Groups shop statistics into three parts: shop values, yesterday's figures and the before
 * figures.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ShopStatData extends BaseModel {

    public ShopStatDataShop shop;
    public ShopStatDataYesterday yesterday;
    public ShopStatDataBefore before;

}
