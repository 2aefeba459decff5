/*
 * Pairs a status string with an EventData payload; both fields are null until assigned.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class Event extends BaseModel {
    public String status;
    public EventData data;
}
