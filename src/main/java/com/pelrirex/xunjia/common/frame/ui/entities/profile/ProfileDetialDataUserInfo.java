/*
 * Serializable user section of a profile, holding id, nickname, jifen, jinbi, birthday, sex, self
 * introduction, contact name, hobbies, auth_flag, department, experience and relation. Every field
 * is a string, so numeric values arrive unparsed.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.profile;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataUserInfo extends BaseModel implements Serializable{
	private static final long serialVersionUID = 5986365104266534613L;
	public String id;
	public String nickname;
	public String jifen;
	public String jinbi;
	public String birthday;
	public String sex;
	public String self_introduction;
	public String contact_name;
	public String hobbies;
	public String auth_flag;
	public String department;
	public String experience;
	
	public String relation;
}
