/*
 * Serializable page of users selectable for a group message. Count, cost and paging values are
 * strings.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class GroupMsgSelectInfo extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1123124254352L;
	public String postNum;
	public String costJifen;
	public String page;
	public String perPage;
	public List<GroupMsgSelectObjectInfo> user_list;

	/**
	 * Non-static inner class, so creating one directly needs an enclosing GroupMsgSelectInfo;
	 * isCheck holds the selection.
	 */
	public class GroupMsgSelectObjectInfo extends BaseModel {
		public String uid;
		public String avatar;
		public String name;
		public String company;
		public String position;
		public String BusiType;
		public boolean isCheck;
	}
}
