/*
 * Total and response counts as strings, plus a list of GroupMsgDetialDataSendItem records.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class GroupMsgDetialData extends BaseModel{

	public String totalNum;//群发总条数
	public String responseNum;
	public List<GroupMsgDetialDataSendItem> sendList;
	
	
}
