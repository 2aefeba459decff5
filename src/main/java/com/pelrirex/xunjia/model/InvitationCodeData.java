/*
 * Payload holding the invitation code string.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class InvitationCodeData extends BaseModel {
    public String invitationCode;

}
