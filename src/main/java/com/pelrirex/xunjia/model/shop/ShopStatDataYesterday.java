/*
 * Same three String fields as ShopStatDataBefore: view count, visitor count and trade amount.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ShopStatDataYesterday extends BaseModel {
    /**
     * yesterday
     */
    public String viewCount;
    public String vistorCount;
    public String tradeAmount;
}
