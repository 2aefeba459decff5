/*
 * Wrapper that extends CustomDataModel and carries a GroupMsgData payload in data.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.model.CustomDataModel;

public class GroupMsg extends CustomDataModel{

	public GroupMsgData data;
}
