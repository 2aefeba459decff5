/*
 * Holds a list of ShelveElement entries together with an int total.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import java.util.List;

public class Shelves extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
{
    
    public List<ShelveElement> list;
    public int total;
}
