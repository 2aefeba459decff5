/*
 * Response wrapper with a status and a MarketInfoData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

public class MarketInfo extends BaseModel {

    public String status;
    public MarketInfoData data;
}
