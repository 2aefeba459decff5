/*
 * Holds the shop's values for six categories, each kept as a string rather than a number, so any
 * arithmetic on them needs parsing first.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ShopStatDataShop extends BaseModel {
    /**
     * 未处理
     */
    public String undeal;
    /**
     * 已处理
     */
    public String paid;
    /**
     * 已取消
     */
    public String canceled;
    /**
     * 记事本
     */
    public String note;
    /**
     * 产品动态
     */
    public String productUpdate;
    /**
     * 投诉
     */
    public String complaint;
}
