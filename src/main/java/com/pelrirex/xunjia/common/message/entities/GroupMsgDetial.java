/*
 * Data model whose payload is GroupMsgDetialData with counts and recipients.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;

public class GroupMsgDetial extends CustomDataModel {
	public GroupMsgDetialData data;

}
