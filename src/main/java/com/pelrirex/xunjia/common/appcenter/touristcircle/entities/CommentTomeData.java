/*
 * Holds one page of CommentTomeDataItem entries together with a total and a linkBase string, all
 * as public mutable fields.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class CommentTomeData extends BaseModel {
    /**
     * total is a String, so callers must parse it and guard against null before doing arithmetic.
     */
    public String total;
    public List<CommentTomeDataItem> list;
    public String linkBase;
}
