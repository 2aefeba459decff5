/*
 * Holds one contact-list group as a mutable bean. Every getter returns its field unchanged and
 * every setter stores its argument without checks. The boolean accessors use the get prefix
 * (getIsSelected, getIsOpen), so bean-style property names keep the "is".
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

/**
 * @Description: 通讯录的组类型实体
 */
public class ContactGroup extends BaseInfo {

    private String gname;
    private String gid;
    private boolean isSelected;
    private boolean isOpen;
    private int len;
    private int checkStatus;
    private String user_id;

    /**
     * Copies all seven arguments into the fields of the same names. Nothing is checked, so null
     * strings and negative ints are kept as given.
     */
    public ContactGroup(String gname, String gid, boolean isSelected,
                        boolean isOpen, int len, int checkStatus, String user_id) {
        this.gname = gname;
        this.gid = gid;
        this.isSelected = isSelected;
        this.isOpen = isOpen;
        this.len = len;
        this.checkStatus = checkStatus;
        this.user_id = user_id;
    }


    /**
     * Leaves strings null, booleans false and ints 0, for callers that fill the group through
     * setters.
     */
    public ContactGroup() {
    }


    public String getGname() {
        return gname;
    }


    public void setGname(String gname) {
        this.gname = gname;
    }


    public String getGid() {
        return gid;
    }


    public void setGid(String gid) {
        this.gid = gid;
    }


    public boolean getIsSelected() {
        return isSelected;
    }


    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    public boolean getIsOpen() {
        return isOpen;
    }


    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }


    public int getLen() {
        return len;
    }


    public void setLen(int len) {
        this.len = len;
    }


    public int getCheckStatus() {
        return checkStatus;
    }


    public void setCheckStatus(int checkStatus) {
        this.checkStatus = checkStatus;
    }


    public String getUser_id() {
        return user_id;
    }


    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
