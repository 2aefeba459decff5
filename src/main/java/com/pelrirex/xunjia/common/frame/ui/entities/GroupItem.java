/*
 * Serializable group entry with an id, a name, a count len, open and selected flags, and an
 * integer checkStatus.
 */
package com.pelrirex.xunjia.common.frame.ui.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class GroupItem extends BaseModel implements Serializable {
	private static final long serialVersionUID = 2860521870051629591L;
	public String gid;
	public String gname;
	public int len;
	public boolean isOpen;
	public boolean isSelected;

	public int checkStatus;
}
