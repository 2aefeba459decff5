/*
 * Serializable profile of a market post author: name, avatar, relation, sex, auth type, QQ, phone
 * and uid, all held as strings. The sex field takes the values of SEX_MAN "1" or SEX_WOMEN "2".
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class MarketInfoUser extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1318316727282862966L;
    public static final String SEX_MAN = "1";
    public static final String SEX_WOMEN = "2";
    // 名字
    public String name;
    // 头像
    public String logo;
    /**
     * 人的关系
     */
    public String relation;
    /**
     * 人的其别(1:男,2：女)
     */
    public String sex;
    /**
     * 认证类型
     */
    public String auth_flag;
    /**
     * qq
     */
    public String QQ;
    /**
     * 电话
     */
    public String phone;
    public String uid;

}
