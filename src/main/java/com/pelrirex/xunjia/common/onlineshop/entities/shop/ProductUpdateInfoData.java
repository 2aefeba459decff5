/*
 * Holds one page of rows plus total; the screen compares the parsed total with the rows already
 * loaded.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class ProductUpdateInfoData extends BaseModel {
    public List<ProductUpdateInfoDateList> list;
    public String total;
}
