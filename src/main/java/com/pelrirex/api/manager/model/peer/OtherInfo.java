/*
 * Public fields with no accessors, read and written directly; unset ints such as relation, smrz
 * and auth_flag read 0 and unset strings read null.
 */
package com.pelrirex.api.manager.model.peer;

import com.pelrirex.api.BaseInfo;

/**
 * Another user's home page: card, contact details, certification and the friend relation
 * (TypeCertRelation codes).
 */
public class OtherInfo extends BaseInfo {
    public String cncnid;
    public String contact_name;
    public String avatar;
    public String title;
    public String dept;
    public String job_title;
    public String job_time;
    public String zone_job;
    public String main_business;
    public String self_intro;
    public String contact_tel;
    public String mobile;
    public String email;
    public String fax;
    public String qq;
    public String last_login_time;
    public String lxs_url;
    public String shop_url;
    public String supplier_url;
    /**
     * The three ints default to 0, so a missing value cannot be told apart from a real 0.
     */
    public int relation;
    public int smrz;
    public int auth_flag;
}
