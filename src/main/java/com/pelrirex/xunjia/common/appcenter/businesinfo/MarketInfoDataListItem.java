/*
 * One market-information entry: its text fields, the posting user and a local isCheck flag that is
 * not part of the text fields.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class MarketInfoDataListItem extends BaseModel implements Serializable {
    private static final long serialVersionUID = 9141178291184770793L;
    public String post_time;
    public String type;
    public String content;
    public String subtype;
    public MarketInfoUser user;
    /**
     * A primitive boolean, so it starts as false unless something sets it.
     */
    public boolean isCheck;
}
