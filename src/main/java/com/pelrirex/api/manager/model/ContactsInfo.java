package com.pelrirex.api.manager.model;

import com.pelrirex.api.manager.model.db.ContactGroup;
import com.pelrirex.api.manager.model.db.ContactInfo;

import java.util.List;

/**
 * {
 "list": [...],
 "groupinfo": {
 "0": {
 "CNgroupname": "常用联系人",
 "ENgroupname": "Frequent contacts"
 },
 "9": {
 "CNgroupname": "散客",
 "ENgroupname": "Client"
 },
 "5": {
 "CNgroupname": "广西",
 "ENgroupname": "Guangxi"
 }
 },
 "conver": "1"
 }

 */

public class ContactsInfo extends TypeConverInfo {
    /**
     * The conver flag in the sample comes from TypeConverInfo; only list and groupinfo are
     * declared here.
     */
    public List<ContactInfo> list;
    public List<ContactGroup> groupinfo;

}
