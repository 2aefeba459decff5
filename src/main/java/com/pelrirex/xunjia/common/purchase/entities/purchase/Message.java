/*
 * Plain string record with an id, content text, state and creation time.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * Message Description:询价单内容
 */
public class Message extends BaseModel {

	public String id;
	public String new_content;
	public String state;
	public String create_time;

	/**
	 * All four fields start as empty strings, so none is null on a new Message.
	 */
	public Message() {
		id = "";
		state = "";
		new_content = "";
		create_time = "";
	}

}
