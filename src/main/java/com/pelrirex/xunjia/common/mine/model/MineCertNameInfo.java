/*
 * Carries a status string and a Data payload with audit and cert strings plus an xzs reference to
 * a ZSinfo record of five string fields.
 */
package com.pelrirex.xunjia.common.mine.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class MineCertNameInfo extends BaseModel {

    public String status;

    public Data data;

    public class Data extends BaseModel {
        public String audit;
        public String cert;

        public ZSinfo xzs;

    }
    /**
     * Declared on the outer class rather than inside Data; in this file only Data.xzs refers to
     * it.
     */
    public class ZSinfo extends BaseModel{
        public String nickname;
        public String auth_flag;
        public String uid;
        public String relation;
        public String contact_name;

    }
}
