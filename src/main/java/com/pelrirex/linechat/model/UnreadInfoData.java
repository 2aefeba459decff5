/*
 * Wraps a list of Conversation entries. The field keeps its snake_case name, while the accessors
 * expose it in camel case.
 */
package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * 消息未读数列表
 */
public class UnreadInfoData extends BaseModel implements Serializable {
	
	private List<Conversation> unread_info_list;

	public List<Conversation> getUnreadInfoList() {
		return unread_info_list;
	}

	public void setUnreadInfoList(List<Conversation> unreadInfoList) {
		this.unread_info_list = unreadInfoList;
	}
}
