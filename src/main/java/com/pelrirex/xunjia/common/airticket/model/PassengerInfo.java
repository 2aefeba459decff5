/*
 * Models a passenger: the nested Info holds the identity fields, beside the flags isUsed, isChild
 * and isAdult, which all start false, and an id_used text that starts empty.
 */
package com.pelrirex.xunjia.common.airticket.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class PassengerInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = -6750253044387852195L;
    public Info info;
    public boolean isUsed = false;
    public boolean isChild = false;
    public boolean isAdult = false;
    public String id_used = ""; // 用来显示身份证类似

    /**
     * Every Info field has a default, so an unfilled Info has empty strings and zero-length arrays
     * rather than null; lacking its own serialVersionUID, Java derives one from the class shape.
     */
    public class Info extends BaseModel implements Serializable {
        public String name = "";
        public int identityType = 1; // 1:身份证；2:护照；3:其他
        public String identityNo = "";
        public int gender = 1; // 1:男 2:女
        public String birthday = "";
        public String[] secures = new String[0];
        public Boolean[] isSelect = new Boolean[0];
        public String[] desc_link = new String[0];

        /** Sent as JSON where it is a request value (an order's passenger list). */
        @Override
        public String toString() { return toJson(); }
    }
}
