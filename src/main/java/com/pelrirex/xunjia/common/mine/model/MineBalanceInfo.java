/*
 * Carries a status string and a nested Balance whose five fields all hold their values as strings,
 * so any numeric use needs parsing.
 */
package com.pelrirex.xunjia.common.mine.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class MineBalanceInfo extends BaseModel {
    public String  status;
    public Balance data;

    public class Balance extends BaseModel {
        public String jinbi;
        public String jifen;
        public String guwen_level;
        public String finance_balance;
        public String coupon_balance;
    }
}
