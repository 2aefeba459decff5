/*
 * Holds a post count and a cost, both kept as strings.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class GroupMsgCostData extends BaseModel {
	public String postNum;
	public String costJifen;
}
