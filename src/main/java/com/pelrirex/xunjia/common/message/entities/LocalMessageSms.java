/*
 * One page of MessageSms entries with next_page, plus a PAGE_SIZE constant of 20.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

public class LocalMessageSms extends BaseModel {
	public static final int PAGE_SIZE = 20;

	public int next_page;
	public List<MessageSms> sms;

}
