/*
 * One page of market-information items together with paging fields. total, next_page and
 * next_page_mode are plain Strings, so callers convert them before doing any arithmetic or
 * comparison.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 商情数据
 */
public class MarketInfoData extends BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 5070241716990328182L;
    public List<MarketInfoDataListItem> list;
    public String total;
    public String next_page;
    public String next_page_mode;
}
