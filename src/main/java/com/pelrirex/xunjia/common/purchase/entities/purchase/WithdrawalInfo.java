/*
 * Response model whose data, an Enchashment, carries available_balance and free_poundage as
 * doubles and a list of EnchashmentInfo accounts. Each account has an int account_id, a username,
 * an account, a double proport and an int checked.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

import java.util.List;

public class WithdrawalInfo extends CustomDataModel
{
    
    public Enchashment data;
    
    public class Enchashment extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
    {
        
        public double available_balance;
        public double free_poundage;
        public List<EnchashmentInfo> list;
    }
    
    public class EnchashmentInfo extends com.pelrirex.xunjia.common.frame.utils.model.BaseModel
    {
        public int account_id;
        public String username;
        public String account;
        public double proport;
        public int checked;
    }
    
}
