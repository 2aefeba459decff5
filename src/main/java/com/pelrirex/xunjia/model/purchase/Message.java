/*
 * One message entry with id, state, content and creation time, all starting as empty strings.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

public class Message extends BaseModel {

	public String id = "";
	public String state = "";
	public String new_content = "";
	public String create_time = "";
}
