/*
 * Carries one comment record as public String fields: the review text, author name and uid, its
 * own reviewID, a pID and pReview pair, the related news title and id, and createAt.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class CommentTomeDataItem extends BaseModel {
    public String review;
    public String uName;
    public String uid;
    public String pID;
    public String reviewID;
    public String pReview;
    public String newsTitle;
    public String newsID;
    /**
     * createAt stays an unparsed String, so ordering by time needs explicit parsing.
     */
    public String createAt;
}
