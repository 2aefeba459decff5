/*
 * Describes one review, with public fields only. Counts such as likeCount are ints, while flags
 * such as hiQ and liked are strings.
 */
package com.pelrirex.api.manager.model.industry;

import com.pelrirex.api.BaseInfo;

public class Review extends BaseInfo {
    /**
     * A non-static inner class, so a User needs an enclosing Review instance.
     */
    public class User extends BaseInfo {
        public String uid;
        public String uName;
    }

    public String uid;
    public String uName;
    public String auth_flag;
    public String createAt;
    public String hiQ;
    public String reviewID;
    public String pID;
    public String pUID;
    public String pUName;
    public String review;
    public String liked;
    public int likeCount;

    /**
     * Holds a single User, not a list.
     */
    public User atUsers;
}
