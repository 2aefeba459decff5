/*
 * Holds a total as a string and a list of GroupMsgDataItem entries.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class GroupMsgData extends BaseModel {
	public String total;
	public List<GroupMsgDataItem> list;

}
