/*
 * Serializable profile details of one contact: name, sex, relation and auth codes kept as strings,
 * department, city number, company, points, cell phone and a list of other phone numbers.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ContactsUserInfoData extends BaseModel implements Serializable {


    private static final long serialVersionUID = 7124012726887963089L;
    /**
     * 联系人姓名
     */
    public String contact_name;
    /**
     * 性别
     */
    public String sex;
    /**
     * 关系(1,2,3,4,5)
     */
    public String relation;
    /**
     * 认证(0,1,2,3,4)
     */
    public String auth_flag;

    /**
     * 工作部门
     */
    public String department;

    /**
     * 从处(地区编号)
     */
    public String from_city;

    /**
     * 公司
     */
    public String company;

    /**
     * 积分
     */
    public String jifen;
    /**
     * 手机
     */
    public String cellphone;

    /**
     * 电话号码
     */
    public List<String> telphone;

}
