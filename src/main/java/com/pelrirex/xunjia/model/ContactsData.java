/*
 * Serializable payload of contact groups and contacts. The groups use the GroupItem type imported
 * from the common frame package, not the GroupItem in this model package.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ContactsData extends BaseModel implements Serializable {

    private static final long serialVersionUID = -8125730843214404140L;
    /**
     * 组
     */
    public List<GroupItem> groupinfo;

    /**
     * 联系人
     */
    public List<ContactInfo> list;

}
