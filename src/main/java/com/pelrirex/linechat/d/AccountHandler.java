/*
 * Singleton handler for account responses. handleResult reads the JSON code, posts status message
 * 10010 for code 0 and 10011 for any other code, then posts a ResultEvent.
 */
package com.pelrirex.linechat.d;

import android.content.Context;

import com.pelrirex.linechat.MessageFactory;
import com.pelrirex.linechat.c.ResultEvent;

import org.json.JSONObject;

public class AccountHandler extends ResponseHandler {
	private static volatile AccountHandler instance;

	private AccountHandler(Context context) {
		super(context);
	}

	/**
	 * Double-checked lazy singleton; the context only matters on the first call.
	 */
	public static AccountHandler getInstance(Context context) {
		if (instance == null) {
			synchronized (AccountHandler.class) {
				if (instance == null) {
					instance = new AccountHandler(context);
				}
			}
		}
		return instance;
	}

	public void handleResult(String data) {
		boolean result = false;
		int v = 0;
		try {
			JSONObject jo = new JSONObject(data);
			// A missing or non-numeric code reads as 0 and so counts as success.
			v = jo.optInt("code");
			result = (v == 0 ? true : false);

			if (v == 0) {
				postEvent(MessageFactory.createStatusMessage(10010));
			} else {
				postEvent(MessageFactory.createStatusMessage(10011));
			}
		} catch (Exception e) {
		}

		// Posted outside the try, so malformed JSON still yields ResultEvent(false), with no
		// status message.
		postEvent(new ResultEvent(result));
	}

	public void handleNotice(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
		} catch (Exception e) {
		}
	}

	public void handleStatus(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
		} catch (Exception e) {
		}
	}
}
