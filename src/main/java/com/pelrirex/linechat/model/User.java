/*
 * Plain user record with a getter and a setter per field and no logic; every field is a string,
 * including type.
 */
package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

/**
 * A chat user: uid, login token, user type (1 B2B member, 2 tourist), name and avatar address.
 */
public class User extends BaseModel {
	private String uid;
	/**
	 * BitmapUtils2.uploadImage sends this token together with uid (as login_id) with each picture
	 * upload.
	 */
	private String token;
	private String type;
	private String name;
	private String avatar;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
