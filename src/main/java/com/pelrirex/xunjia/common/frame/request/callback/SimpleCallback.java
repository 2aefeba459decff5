/*
 * Callback whose two methods do nothing, so subclasses override only what they need.
 */
package com.pelrirex.xunjia.common.frame.request.callback;

public class SimpleCallback<T> extends ResponseCallback<T> {

	@Override
	public void onSuccess(T object) {
	}

	@Override
	public void onFailure(Throwable error, int code, String message) {		
	}

}
