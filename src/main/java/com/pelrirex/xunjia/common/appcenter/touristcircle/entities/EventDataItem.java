/*
 * Holds one url, title and img triple and is Serializable, so it can be written as part of a
 * serialized EventData.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class EventDataItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = 7379210991779531592L;
    public String url;
    public String title;
    public String img;
}
