/*
 * Payload holding a single phone certification code string.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class PhoneCertCodeInfoData extends BaseModel {

    public String certcode;
}
