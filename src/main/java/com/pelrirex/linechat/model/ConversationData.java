package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The session list answered to a session-list request (514), newest first.
 */
public class ConversationData extends BaseModel {
	private List<Conversation> conversations = new ArrayList<Conversation>();

	public List<Conversation> getConversations() {
		return conversations;
	}

	public void setConversations(List<Conversation> conversations) {
		this.conversations = conversations;
	}
}
