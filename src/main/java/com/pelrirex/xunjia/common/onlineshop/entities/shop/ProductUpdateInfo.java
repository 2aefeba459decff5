/*
 * Wraps the product update reply that the product update screen parses with AppUtils.fromJson.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 产品动态的信息
 */
public class ProductUpdateInfo extends BaseModel {
    public ProductUpdateInfoData data;
    public String status;
}
