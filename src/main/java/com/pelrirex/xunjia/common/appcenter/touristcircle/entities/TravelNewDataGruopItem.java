/*
 * Holds a date string and a date_cn string; neither is parsed or validated here.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class TravelNewDataGruopItem extends BaseModel {
    public String date;
    public String date_cn;
}
