/*
 * Holds costJifen and postNum, both kept as strings rather than numbers.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.base.BaseModel;

public class GroupMsgCostData extends BaseModel{

	public String costJifen;
	public String postNum;
	
}
