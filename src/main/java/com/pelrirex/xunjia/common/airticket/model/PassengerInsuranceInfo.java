/*
 * Maps an insurance list response: a status plus a list of InsuranceInfo products whose price,
 * suggested price and is_default_select are Strings; InsuranceStruct pairs an int count with one
 * product.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class PassengerInsuranceInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 978445405703907852L;
    public String status;
    public ArrayList<InsuranceInfo> data;

    public class InsuranceInfo extends BaseModel implements Serializable {
        private static final long serialVersionUID = -2594625691175744484L;
        public String product_code;
        public String show_name;
        public String price;
        public String is_default_select;
        public String suggest_price;
        public String desc_link;
    }

    /**
     * InsuranceInfo here is this file's nested type, separate from
     * AirticketOrderListDetailInfo.InsuranceInfo, which has its own fields.
     */
    public class InsuranceStruct extends BaseModel implements Serializable{
        private static final long serialVersionUID = -55176993508484539L;
        public int num;
        public InsuranceInfo insuranceInfo;
    }
}
