/*
 * One saved favourite, linking a supplier and a product with its id, creation time and a check
 * flag.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * Collection model
 */
public class Collection extends BaseModel {

    public String collect_id;

    public Supplier suppliers;

    public Product products;

    public String createtime;

    public boolean isCheck;

}
