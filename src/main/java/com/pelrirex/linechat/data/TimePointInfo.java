package com.pelrirex.linechat.data;

import com.pelrirex.linechat.model.base.BaseModel;

public class TimePointInfo extends BaseModel {

	public String timeMin;
	public String timeMax;
	public String uid;

}
