/*
 * Holds view, visitor and trade figures as strings, the same three fields as the yesterday group.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ShopStatDataBefore extends BaseModel {

    public String viewCount;
    /**
     * 浏览人数
     */
    public String vistorCount;
    /**
     * 交易金额
     */
    public String tradeAmount;
}
