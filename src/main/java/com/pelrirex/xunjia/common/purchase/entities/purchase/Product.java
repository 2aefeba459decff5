/*
 * Describes one product with public string fields; name and from_cityname start as empty strings,
 * and the others stay null until set.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import java.io.Serializable;

public class Product extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
        implements Serializable
{
    
    private static final long serialVersionUID = -2727008938935437280L;
    
    public String id;
    public String name = "";
    public String logo_url;
    public String price;
    public String type;
    public String from_cityname = "";
    public String url;
    
}
