/*
 * Holds a list of GroupMsgDataItem entries plus the total, kept as a string.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class GroupMsgData extends BaseModel{

	public List<GroupMsgDataItem> list;
	
	public String total;//总群发条数
	
}
