/*
 * One group message entry whose text, title, review state, id and creation time are all strings;
 * the class is Serializable.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class GroupMsgDataItem extends BaseModel implements Serializable{

	private static final long serialVersionUID = -1429957319599570562L;
	
	/**
	 * These codes are strings matching the 0/1/-1 values noted on state, so compare them with
	 * equals, not ==.
	 */
	public static final String STATE_WAITING = "0";
	public static final String STATE_SUCCESSED = "1";
	public static final String STATE_FAILD = "-1";

	
	public String content;//群发消息内容
	public String title;//群发标题
	public String state;//群发状态：0待审核 1审核成功 -1审核失败
	public String id;//群发ID
	public String createTime;//群发创建时间
	

}
