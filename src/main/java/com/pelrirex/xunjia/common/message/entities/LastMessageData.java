/*
 * Latest-message snapshot: jifen and time strings, notice and sms lists, newPush, two MessageKefu
 * entries, three mask strings and a sync value.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class LastMessageData extends BaseModel {
	public String jifen;
	public String time;
	public List<MessageNotice> notice;
	public List<MessageSms> sms;
	public NewPush newPush;
	public MessageKefu visitorComments;
	public MessageKefu customerTimeLine;
	public String certMask;
	public String certProcessingMask;
	public String certFailedMask;
	public SYNC sync;

	public class LastMsg extends BaseModel {
		public String time;
		public String uid;
		public String text;
		public String name;
	}

	/**
	 * Non-static inner class pairing an unread count string with its last LastMsg.
	 */
	public class MessageKefu extends BaseModel {
		public String unread;
		public LastMsg last_msg;
	}
}
