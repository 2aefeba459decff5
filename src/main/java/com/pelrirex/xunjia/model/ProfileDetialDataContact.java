/*
 * Contact section of a profile, where every member is a string except telphone.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ProfileDetialDataContact extends BaseModel  implements Serializable{
	public String cellphone;//	 手机		
	/**
	 * A list rather than a single string, unlike cellphone; an unset list stays null, so check it
	 * before iterating.
	 */
	public List<String> telphone;//公司总机		
	public String fax;	//	 公司传真		
	public String email;	//	 邮箱		
	public String addr; 	  //公司地址		
	public String website;//	 公司网址		
	public String msn;//msn
	public String qq;//qq
	private static final long serialVersionUID = -6464797323682350979L;
}
