/*
 * Extends CustomDataModel with a GroupMsgCostData payload held in data.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.model.CustomDataModel;

public class GroupMsgCost extends CustomDataModel{

	public GroupMsgCostData data;
	
}
