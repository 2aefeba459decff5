/*
 * Serializable group message entry, so it can travel in an Intent or Bundle. Its state is a
 * string.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class GroupMsgDataItem extends BaseModel implements Serializable {
	/**
	 * state holds one of these three strings; compare them with equals, not ==.
	 */
	public static final String STATE_WAITING = "0";
	public static final String STATE_SUCCESSED = "1";
	public static final String STATE_FAILD = "-1";

	private static final long serialVersionUID = -1429957319599570562L;
	public String id;
	public String title;
	public String content;
	public String imgUrl;
	public String state;
	public String createTime;

}
