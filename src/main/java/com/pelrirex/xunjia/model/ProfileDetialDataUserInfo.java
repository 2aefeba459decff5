/*
 * Personal section of a profile; numeric-looking values such as jinbi and jifen are held as
 * strings, so arithmetic on them needs parsing first.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class ProfileDetialDataUserInfo extends BaseModel implements Serializable{
	public String nickname;//昵称		
	public String sex;//	 性别		
	public String self_introduction;//	 自我介绍		
	public String birthday;//	 生日		
	public String jinbi; //		金币
	public String jifen;//	 积分	
	public String department;//部门		
	public String relation;//	 与公司的关系		
	public String id;//id
	
	public String hobbies;//	 兴趣爱好	
	public String contact_name;//联系人
	public String experience;//	从业经历	

	/**
	 * Named like UserInfoData.auth_flag and also kept as a string, so compare it as text.
	 */
	public String auth_flag;
	private static final long serialVersionUID = 5986365104266534613L;
}
