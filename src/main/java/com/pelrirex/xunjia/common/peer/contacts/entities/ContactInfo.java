package com.pelrirex.xunjia.common.peer.contacts.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One of my peers in the contacts list (list[] of the contacts reply). group holds the ids of the
 * groups the peer is in; isCheck is the local selection state.
 */
public class ContactInfo extends BaseModel implements Serializable {
    private static final long serialVersionUID = 3128898293060381248L;
    public String uid;
    public String name;
    public String relation;
    public String sex;
    public String auth_flag;
    public String company;
    public String position;
    public String department;
    public String cellphone;
    public String busi_type;
    public String from_city;
    public List<String> telphone;
    public List<String> group;
    public boolean isCheck;
}
