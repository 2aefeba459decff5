/*
 * Auto-login response: the inherited status and msg, plus a data object that carries the token.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.autologin;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class AutoLoginToken extends CustomDataModel{
	
	public AutoLoginTokenData data;

}
