/*
 * Serializable market post linking a MarketInfoUser to its type, content, subtype and post time;
 * subtype is read according to type.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class MarketInfoDataListItem extends BaseModel implements Serializable {

    private static final long serialVersionUID = 9141178291184770793L;
    public MarketInfoUser user;
    /**
     * 2:提供类型，1：寻求类型
     */
    public String type;
    /**
     * 内容
     */
    public String content;
    /**
     * type为1，表明需求主的类型；type为2，表明供应主的类型
     */
    public String subtype;
    /**
     * 时间
     */
    public String post_time;

}
