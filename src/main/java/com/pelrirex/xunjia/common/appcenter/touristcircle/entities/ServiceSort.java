/*
 * Pairs a status string with a ServiceSortData payload; both fields are null until assigned.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class ServiceSort extends BaseModel {
    public String status;
    public ServiceSortData data;
}
