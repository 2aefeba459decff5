/*
 * One signing record: sign_id, which starts empty, its Supplier, a url, an int sign_status and an
 * isCheck flag.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

public class SignContract extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
{
    
    public String sign_id = "";
    public Supplier suppliers;
    public String url;
    public int sign_status;
    
    public boolean isCheck;
}
