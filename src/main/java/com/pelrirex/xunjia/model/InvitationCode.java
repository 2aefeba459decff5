/*
 * Response with a status string and an InvitationCodeData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class InvitationCode extends BaseModel {
    public String status;
    public InvitationCodeData data;

}
