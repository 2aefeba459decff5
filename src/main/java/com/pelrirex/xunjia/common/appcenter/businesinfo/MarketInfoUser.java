/*
 * Profile fields for the user who posted a market-information item, all kept as Strings, plus the
 * two string codes for sex.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class MarketInfoUser extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1318316727282862966L;
    public String name;
    public String logo;
    public String QQ;
    public String sex;
    public String relation;
    public String phone;
    public String auth_flag;
    public String uid;

    /**
     * Codes for the sex field. Because sex is a String, compare it with equals rather than ==.
     */
    public static final String SEX_MAN = "1";
    public static final String SEX_WOMEN = "2";
}
