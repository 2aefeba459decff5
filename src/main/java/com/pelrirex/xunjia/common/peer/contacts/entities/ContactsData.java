package com.pelrirex.xunjia.common.peer.contacts.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/** My groups and my peers; both lists stay null when the reply carries none. */
public class ContactsData extends BaseModel implements Serializable {
    private static final long serialVersionUID = -8125730843214404140L;
    /** 组 */
    public List<GroupItem> groupinfo;
    /** 联系人 */
    public List<ContactInfo> list;
}
