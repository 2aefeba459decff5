/*
 * Process-wide singleton over a private SharedPreferences file that stores the username, which
 * reads as empty until it is set.
 */
package com.pos.core;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPrefs {
	private static UserPrefs instance;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private UserPrefs(Context context) {

		this.prefs = context.getSharedPreferences("tftpos", Context.MODE_PRIVATE);
		this.editor = this.prefs.edit();
	}

	public static UserPrefs getInstance(Context context) {
		// Only the first caller's context is used, and contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new UserPrefs(context);
		}
		return instance;
	}

	public String getUsername() {
		return this.prefs.getString("username", "");
	}

	public void setUsername(String username) {
		this.editor.putString("username", username);
		// commit writes synchronously, and the same editor is reused on every call.
		this.editor.commit();
	}
}
