package com.pelrirex.linechat.callback;

import com.pelrirex.linechat.b.TimeoutManager;
import com.pelrirex.linechat.b.TimeoutTask;

/**
 * Keeps the callbacks of the requests that wait for an answer, by seq_id. A callback is handed out
 * once (get removes it); one that waits longer than its timeout is removed and told onFailure.
 */
public class CallbackRegistry {
	private static final CallbackRegistry instance = new CallbackRegistry();

	private CallbackRegistry() {
	}

	public static CallbackRegistry getInstance() {
		return instance;
	}

	private static class Pending extends TimeoutTask {
		final ResponseCallback callback;

		Pending(ResponseCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(int error, String message) {
			callback.onFailure();
		}

		@Override
		public void onTimeout() {
			callback.onFailure();
		}
	}

	public void register(String seqId, ResponseCallback callback) {
		TimeoutManager.getInstance().addTask(seqId, new Pending(callback));
	}

	/** The callback waiting for seqId, or null; it is no longer kept afterwards. */
	public ResponseCallback get(String seqId) {
		TimeoutTask task = TimeoutManager.getInstance().removeTask(seqId);
		return task instanceof Pending ? ((Pending) task).callback : null;
	}
}
