package com.pelrirex.linechat.c;

/**
 * Only a pass or fail flag for an account result.
 */
public class ResultEvent {
	private boolean success = false;

	public ResultEvent(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
