/*
 * Carries one comment record with its own ids, text and createAt, a related news title and id, a
 * set of p-prefixed fields, and a list of users.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class MyCommentDataItem extends BaseModel {
    public String review;
    public String pID;
    public String reviewID;

    public String newsTitle;
    public String newsID;

    /**
     * These p-prefixed fields sit beside pID and parallel the record's own name, id, review and
     * createAt fields.
     */
    public String pUName;
    public String pUID;
    public String pReview;
    public String pCreateAt;
    public String createAt;

    /**
     * atUsers is null until assigned, so check it before iterating.
     */
    public List<MyCommentDataAtUser> atUsers;
}
