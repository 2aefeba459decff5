/*
 * Holds one reply to a review: time, poster and content as strings.
 */
package com.pelrirex.api.manager.model.onlinestore;

import com.pelrirex.api.BaseInfo;

public class ReplyInfo extends BaseInfo {
	public String time;
	public String poster;
	public String content;
}
