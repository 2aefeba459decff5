/*
 * Group message send summary: total and response counts as strings, plus the recipients list.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class GroupMsgDetialData extends BaseModel {
	public String totalNum;
	public String responseNum;
	public List<GroupMsgDetialDataSendItem> sendList;
}
