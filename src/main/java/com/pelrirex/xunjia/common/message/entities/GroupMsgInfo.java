/*
 * Data model whose payload is GroupMsgSelectInfo, a page of selectable users.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class GroupMsgInfo extends CustomDataModel {
	public GroupMsgSelectInfo data;

}
