/*
 * Holds yesterday's view, visitor and trade figures, all kept as strings.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ShopStatDataYesterday extends BaseModel {

    public String viewCount;
    public String vistorCount;
    public String tradeAmount;
}
