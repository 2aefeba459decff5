/*
 * Holds two string settings in public fields with no logic.
 */
package com.pelrirex.api.manager.model.main;

import com.pelrirex.api.BaseInfo;

public class MoreInfo extends BaseInfo {
	public String bindGuest;
	public String market_yourself;

}
