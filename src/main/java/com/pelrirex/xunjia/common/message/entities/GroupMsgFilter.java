/*
 * Serializable filter option with a name, a type id and a check_state flag. The flag starts at 0,
 * the value of CHECK_STATE_UNCHECK.
 */
package com.pelrirex.xunjia.common.message.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class GroupMsgFilter extends BaseModel implements Serializable{
	public static int CHECK_STATE_UNCHECK = 0;
	public static int CHECK_STATE_CHECK = 1;
	private static final long serialVersionUID = -3942515165650511324L;
    public String name;
    public int typeId;
    public int check_state = 0;

}
