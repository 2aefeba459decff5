/*
 * Response with a status and a PhoneCertCodeInfoData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class PhoneCertCodeInfo extends BaseModel {
    public String status;
    public PhoneCertCodeInfoData data;

}
