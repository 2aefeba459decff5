/*
 * Base for the response handlers: it rejects a null context, keeps the application context and the
 * shared MessageStore, and posts results to the default EventBus.
 */
package com.pelrirex.linechat.d;

import android.content.Context;

import com.pelrirex.linechat.data.MessageStore;

import de.greenrobot.event.EventBus;

public abstract class ResponseHandler {
	protected Context context;
	protected MessageStore messageStore;

	public ResponseHandler(Context context) {
		if (context == null) {
			throw new RuntimeException("context is null");
		}
		this.context = context.getApplicationContext();
		this.messageStore = MessageStore.getInstance(this.context);
	}

	protected void postEvent(Object event) {
		EventBus.getDefault().post(event);
	}
}
