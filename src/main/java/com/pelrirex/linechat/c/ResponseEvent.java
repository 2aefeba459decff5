/*
 * Read-only result from the response handlers: the response type it answers (such as 514), the
 * request's seq_id (-1 on parse failure), an optional payload and a success flag.
 */
package com.pelrirex.linechat.c;

public class ResponseEvent {
	private boolean success = true;
	private int code;
	private long seqId;
	private Object data;

	public ResponseEvent(int code, long seqId, Object data, boolean success) {
		this.code = code;
		this.seqId = seqId;
		this.data = data;
		this.success = success;
	}

	/**
	 * Leaves data null, for failures and for successes with no payload.
	 */
	public ResponseEvent(int code, long seqId, boolean success) {
		this.code = code;
		this.seqId = seqId;
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public int getCode() {
		return code;
	}

	public long getSeqId() {
		return seqId;
	}

	public Object getData() {
		return data;
	}
}
