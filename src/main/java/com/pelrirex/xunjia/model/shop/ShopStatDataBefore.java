/*
 * View count, visitor count and trade amount, all Strings, matching the fields of
 * ShopStatDataYesterday.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ShopStatDataBefore extends BaseModel
{
    /*
     * before
     */
    public String viewCount;
    public String vistorCount;
    public String tradeAmount;
}
