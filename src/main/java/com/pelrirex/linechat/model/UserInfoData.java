/*
 * Wraps a list of User entries. The field keeps its snake_case name, while the accessors use camel
 * case.
 */
package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

import java.io.Serializable;
import java.util.List;

public class UserInfoData extends BaseModel implements Serializable{
	
	private List<User> user_list;

	public List<User> getUserList() {
		return user_list;
	}

	public void setUserList(List<User> userList) {
		this.user_list = userList;
	}
	
}
