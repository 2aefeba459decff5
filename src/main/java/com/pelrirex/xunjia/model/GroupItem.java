/*
 * Serializable contact group with an id, a name, a len value, and selected and open flags used by
 * a list; checkStatus carries a packed selection code.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class GroupItem extends BaseModel implements Serializable {

    private static final long serialVersionUID = 2860521870051629591L;
    /**
     * 若为111表示全选中，000表示默认，若为非111或000则表示选中哪些组
     */
    public int checkStatus;//selected

    public int len;
    public boolean isSelected;
    public String gid;
    /**
     * 分组名字
     */
    public String gname;

    public boolean isOpen;

}
