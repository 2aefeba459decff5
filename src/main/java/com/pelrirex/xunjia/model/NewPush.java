/*
 * Three string fields for new supply posts, new micro orders and new replies.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

public class NewPush extends BaseModel {
    /**
     * 新供需
     */
    public String xunjiaToMeNew;
    /**
     * 新微单
     */
    public String weidanToMeNew;
    /**
     * 新回复
     */
    public String newsReply;


}
