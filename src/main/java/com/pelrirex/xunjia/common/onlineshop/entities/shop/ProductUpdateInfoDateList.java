/*
 * One product update row, kept as plain strings; the screen appends these to the list its adapter
 * shows.
 */
package com.pelrirex.xunjia.common.onlineshop.entities.shop;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ProductUpdateInfoDateList extends BaseModel{
    public String date;
    public String info;
    public String product;
    public String type;
    public String typeID;
}
