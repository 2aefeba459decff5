/*
 * One recipient entry: id, name and state strings, plus two int fields, start_p and end_p.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class GroupMsgDetialDataSendItem extends BaseModel {
	public String id;
	public String name;
	public String state;
	public int start_p;
	public int end_p;

}
