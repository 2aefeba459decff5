/*
 * Pairs a numeric ID and type text with an isSelect flag that starts false.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

/**
 * 退款类型
 * 
 */
public class RefundTypeInfo extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
{
    
    public int ID;
    public String type;
    public boolean isSelect;
}
