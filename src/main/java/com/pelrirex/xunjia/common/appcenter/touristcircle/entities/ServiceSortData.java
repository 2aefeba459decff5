/*
 * Groups a ranked list of ServiceSortDataItem entries with a separate user entry, an imgBase
 * string and a uid, and is Serializable along with its parts.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ServiceSortData extends BaseModel implements Serializable {
    private static final long serialVersionUID = 5774881146172388967L;
    public String imgBase;
    public String uid;

    /**
     * user and each list element declare the same field names, yet they are distinct types and
     * cannot be assigned to one another.
     */
    public ServiceSortDataUser user;
    public List<ServiceSortDataItem> list;
}
