/*
 * One send record with a user's name, id and string state, plus the ints start_p and end_p.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.base.BaseModel;

public class GroupMsgDetialDataSendItem extends BaseModel{

	public int start_p;
	public int end_p;
	public String name;//用户账号
	public String id;//用户id
	public String state;//发送状态：0待发送 1已发送 -1发送失败
	
}
