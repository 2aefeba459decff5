/*
 * Six shop figures held as Strings, so numeric use needs parsing and an unset field is null.
 */
package com.pelrirex.xunjia.model.shop;

import com.pelrirex.xunjia.base.BaseModel;

public class ShopStatDataShop extends BaseModel {
    /*
     * shop
     */
    public String complaint;
    public String productUpdate;
    public String note;
    public String undeal;
    public String paid;
    public String canceled;
}
