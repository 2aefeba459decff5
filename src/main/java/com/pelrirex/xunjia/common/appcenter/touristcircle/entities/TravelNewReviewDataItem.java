/*
 * Carries one review as String fields, including its text, likeCount and liked, its reviewID, a
 * pID with pUName and pUID, the author uName and uid, hiQ, createAt and auth_flag.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class TravelNewReviewDataItem extends BaseModel {
    public String review;
    /**
     * likeCount and liked are separate Strings, so changing one leaves the other unchanged unless
     * both are set.
     */
    public String likeCount;
    public String reviewID;
    public String pID;
    public String pUName;
    public String liked;
    public String uName;
    public String pUID;
    public String hiQ;
    public String uid;
    public String createAt;
    public String auth_flag;
}
