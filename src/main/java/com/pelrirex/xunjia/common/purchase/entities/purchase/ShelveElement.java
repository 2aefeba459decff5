/*
 * Links a shelves_id and createtime string to its Product and Supplier objects.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

public class ShelveElement extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
{
    
    public String shelves_id;
    
    public Product products;
    public String createtime;
    
    public Supplier suppliers;
}
