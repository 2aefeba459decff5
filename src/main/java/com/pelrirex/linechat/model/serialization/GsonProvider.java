/*
 * Lazily creates one shared Gson instance and uses it only to turn objects into JSON strings.
 */
package com.pelrirex.linechat.model.serialization;

import com.google.gson.Gson;

public class GsonProvider {

	private Gson gson;

	private static GsonProvider instance;

	public static GsonProvider getInstance() {
		if (instance == null) {
			instance = new GsonProvider();
		}
		return instance;
	}

	private GsonProvider() {
		gson = new Gson();
	}

	public String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
