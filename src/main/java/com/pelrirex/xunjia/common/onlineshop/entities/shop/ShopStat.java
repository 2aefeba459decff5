/*
 * Wraps a shop statistics response: the payload in data plus a status string.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 统计信息
 */
public class ShopStat extends BaseModel {

    public ShopStatData data;
    public String status;
}
