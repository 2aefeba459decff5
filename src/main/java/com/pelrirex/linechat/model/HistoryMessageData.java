/*
 * Holds one batch of chat history: the Chat entries in msgs, and an ended marker kept as a string,
 * through plain getters and setters.
 */
package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class HistoryMessageData extends BaseModel implements Serializable {
	private String ended;
	private List<Chat> msgs;

	public String getEnded() {
		return ended;
	}

	public void setEnded(String ended) {
		this.ended = ended;
	}

	public List<Chat> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<Chat> chatList) {
		this.msgs = chatList;
	}
}
