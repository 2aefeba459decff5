package com.pelrirex.linechat.callback;

/**
 * Answer to one request sent over the chat socket, matched by its seq_id.
 */
public interface ResponseCallback {
	/** The server answered; type is the answer's cmd_id, data the whole answer (JSON). */
	void onResponse(int type, String data);

	/** No answer came in time. */
	void onFailure();
}
