/*
 * Payload that holds a single token string for automatic login.
 */
package com.pelrirex.xunjia.model.other;

import com.pelrirex.xunjia.base.BaseModel;

public class AutoLoginTokenData extends BaseModel {
	
	public String token;

}
