/*
 * Extends CustomDataModel, holding a GroupMsgDetialData payload in data.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.model.CustomDataModel;

public class GroupMsgDetial extends CustomDataModel{

	public GroupMsgDetialData data;
	
}
