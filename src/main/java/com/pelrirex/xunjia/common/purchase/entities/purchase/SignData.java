/*
 * Holds the SignContract records in data with an int total.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import java.util.List;

public class SignData extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
{
    
    public List<SignContract> data;
    public int total;
    
}
