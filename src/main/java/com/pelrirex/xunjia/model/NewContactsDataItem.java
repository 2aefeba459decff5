/*
 * Serializable new-contact entry with name, relation, auth state, sex, position, uid, department,
 * origin city, company, business type and short company name. All are kept as strings, so codes
 * such as relation stay unparsed.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class NewContactsDataItem extends BaseModel implements Serializable {


    private static final long serialVersionUID = -8542946970199920274L;
    /**
     * 名字
     */
    public String name;

    /**
     * 关系（1 朋友 ,2 同事，3，同行，4，客户）
     */
    public String relation;

    /**
     * 状态 （认证状态）
     */
    public String auth_flag;

    /**
     * 性别
     */
    public String sex;

    /**
     * 职位
     */
    public String position;

    /**
     * uid用户所在id
     */
    public String uid;

    /**
     * 部门
     */
    public String department;

    /**
     * 从哪里来的
     */
    public String from_city;

    /**
     * 公司
     */
    public String company;
    /**
     * 类型
     */
    public String busi_type;
    public String company_short_name;

}
