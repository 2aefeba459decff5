/*
 * Serializable contact record with identity, company and phone details, a list of group strings
 * and an isCheck flag for selection. The telphone list is kept separately from cellphone.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ContactInfo extends BaseModel implements Serializable {


    private static final long serialVersionUID = 3128898293060381248L;
    public String uid;
    public String name;
    public String relation;
    public String sex;
    public String auth_flag;
    public String company;
    public String position;
    public String cellphone;
    public String  busi_type;
    public List<String> telphone;
    public List<String> group;
    public boolean isCheck;

}
