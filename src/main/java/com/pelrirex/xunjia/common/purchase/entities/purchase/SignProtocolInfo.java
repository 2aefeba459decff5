/*
 * Response model whose data holds a Supplier, a UserInfo and a content string. UserInfo groups the
 * address, phone, fax and company strings, and both nested types are inner, non-static classes of
 * this one.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class SignProtocolInfo extends CustomDataModel
{
    
    public Data data;
    
    public class Data extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
    {
        
        public Supplier suppliers;
        public UserInfo userinfo;
        public String content;
    }
    
    public class UserInfo extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
    {
        
        public String address;
        public String phone;
        public String fax;
        public String company;
    }
    
}
