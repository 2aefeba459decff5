/*
 * Identifies one user by uid and uName and serves as the element type of
 * MyCommentDataItem.atUsers.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class MyCommentDataAtUser extends BaseModel {

    public String uid;
    public String uName;
}
