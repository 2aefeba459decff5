/*
 * Wraps an order list response: the paged payload in data plus a status string.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 交易信息
 */
public class OrderInfo extends BaseModel {
    public OrderInfoData data;
    public String status;
}
