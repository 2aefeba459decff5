/*
 * Data model whose payload is a GroupMsgCostData with count and cost.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class GroupMsgCost extends CustomDataModel {
	public GroupMsgCostData data;

}
