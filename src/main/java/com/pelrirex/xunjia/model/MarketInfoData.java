/*
 * Serializable page of market posts with a total, the items and next-page values, where every
 * count is kept as a string.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class MarketInfoData extends BaseModel implements Serializable {

    private static final long serialVersionUID = 5070241716990328182L;

    public String total;
    public List<MarketInfoDataListItem> list;
    public String next_page;
    public String next_page_mode;

}
