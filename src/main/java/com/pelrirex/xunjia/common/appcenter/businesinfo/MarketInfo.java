/*
 * Pairs a status string with one MarketInfoData payload; neither field is checked here.
 */
package com.pelrirex.xunjia.common.appcenter.businesinfo;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * @Description: 商情实体
 */
public class MarketInfo extends BaseModel {
    public String status;
    public MarketInfoData data;
}
