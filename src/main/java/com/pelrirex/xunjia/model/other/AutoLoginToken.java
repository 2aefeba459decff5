/*
 * Response wrapper whose data field carries the auto-login token payload.
 */
package com.pelrirex.xunjia.model.other;

import com.pelrirex.xunjia.model.CustomDataModel;

public class AutoLoginToken extends CustomDataModel {
	public AutoLoginTokenData data;
}
