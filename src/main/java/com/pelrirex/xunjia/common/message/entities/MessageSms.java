/*
 * Chat message record with string fields, a sending flag and a peer Extra. Read flags here are "1"
 * for read and "0" for unread, the reverse of MessageNotice. Group read flags use "1" for unread
 * and "2" for read. All these code statics are non-final strings.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.message_new.model.MessagePeerInfo;

public class MessageSms extends BaseModel {
	public static String ISREAD = "1";
	public static String UNREAD = "0";
	public static String ISGROUP_UNREAD = "1";
	public static String ISGROUP_READED = "2";

	/**
	 * state may hold "history" or "send_error" besides other values.
	 */
	public static String STATE_HISTORY = "history";
	public static String STATE_SEND_ERROR = "send_error";

	public String to;
	public String id;
	public String idLocal;
	public String fr;
	public String img;
	public String time;
	public String ct;
	public String state;
	public String mty;
	public String isr;
	public String isread_local;
	public String tip;
	public String user_id;
	public String credit;
	// 如果是正在发送状态则是true
	public boolean sending = false;
	public String isg;
	public String isresponse;
	public MessagePeerInfo.Extra extra;
}
