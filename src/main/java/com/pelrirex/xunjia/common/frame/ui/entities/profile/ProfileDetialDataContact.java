/*
 * Serializable contact section: one cellphone but a list of telphone numbers, plus fax, email,
 * website, msn, qq and address strings.
 */
package com.pelrirex.xunjia.common.frame.ui.entities.profile;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ProfileDetialDataContact extends BaseModel implements Serializable{
	private static final long serialVersionUID = -6464797323682350979L;
	public String cellphone;
	public List<String> telphone;
	public String fax;
	public String email;
	public String website;
	public String msn;
	public String qq;
	public String addr;
}
