package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * Holds the top-list form of a news entry, and its fields are a subset of those in
 * TravelNewDataItem, but the two are distinct Serializable types.
 */
public class TravelNewTopDataItem extends BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized top entries compatible while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 5190566650169868240L;
    public String id;
    public String title;
    public String imgPath;
    public String linkPath;
    public String summary;
    public String rCount;
    public String flag;
}
