/*
 * Plain data holder pairing a uid with minimum and maximum time strings.
 */
package com.pelrirex.linechat.data;

import com.pelrirex.linechat.model.serialization.JsonSerializable;

public class TimePointInfo extends JsonSerializable {
	public String	uid;
	public String	timeMin;
	public String	timeMax;
}
