/*
 * Serializable filter option holding a typeId, a name and an int check_state.
 */
package com.pelrirex.xunjia.model.msg;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class GroupMsgFilter extends BaseModel implements Serializable{


	private static final long serialVersionUID = -3942515165650511324L;
	
	public static int CHECK_STATE_UNCHECK = 0;
	public static int CHECK_STATE_CHECK = 1;
	
	/**
	 * Starts at 0, the CHECK_STATE_UNCHECK value; CHECK_STATE_CHECK is 1.
	 */
	public int check_state = 0;
	public int typeId;
	public String name;
	
	
	
}
