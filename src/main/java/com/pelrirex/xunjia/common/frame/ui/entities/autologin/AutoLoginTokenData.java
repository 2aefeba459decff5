/*
 * Payload of AutoLoginToken, holding only the token string.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.autologin;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class AutoLoginTokenData extends BaseModel{
	public String token;
}
