/*
 * Data model whose payload is a GroupMsgData page of group messages.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class GroupMsg extends CustomDataModel {
	public GroupMsgData data;

}
