/*
 * Describes a supplier with id, name, logo, contact, address and zone strings; only short_name
 * starts as an empty string, and the rest stay null until set.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

public class Supplier extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
{
    public String id;
    public String name;
    public String logo_url;
    public String type;
    public String short_name = "";
    
    public String logo;
    public String address;
    public String tel;
    public String fax;
    public String zone;
    
}
