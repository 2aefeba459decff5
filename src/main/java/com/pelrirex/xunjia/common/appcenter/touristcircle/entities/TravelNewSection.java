package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * Holds a sinceID and a maxID as Strings; comparing them as text does not give numeric order.
 */
public class TravelNewSection extends BaseModel {
    public String sinceID;
    public String maxID;
}
