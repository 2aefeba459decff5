/*
 * Holds one new-peer entry as a plain bean: the ContactInfo contact fields plus request fields
 * such as pid, requestDesc, st, msg_id and unread. Values go in through the constructor or setters
 * and come back unchanged. Unlike ContactInfo it does not implement IndexableEntity, and as there,
 * phone numbers and groups exist both as strings and as transient lists that nothing here keeps in
 * step.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 * 新的同行 (a new peer request or contact), stored per user.
 */
public class PeerNewInfo extends BaseInfo {

    /**
     * Boxed Long, so it is null after the no-argument constructor; msg_id below is a primitive
     * long and reads 0 instead.
     */
    private Long id;
    private String uid;
    private String user_id;
    private String pid;
    private String name;
    private String company;
    private String position;
    /**
     * Kept as a String, like ContactInfo's relation, while NimContactRelate stores relation as an
     * int.
     */
    private String relation;
    private String requestDesc;
    private String auth_flag;
    private String time;
    /**
     * st and unread are primitive ints with no range checks; an unset value reads as 0.
     */
    private int st;
    private long msg_id;
    private int unread;
    /**
     * String forms of the phones and groups, taken by the constructor; the transient lists below
     * are not.
     */
    private String _telphone;
    private String _group;
    private String sex;
    private String cellphone;
    private String department;
    private String from_city;
    private String busi_type;
    private String pinyin;
    /**
     * Transient, so Java serialization skips both lists; they stay null until setTelphone or
     * setGroup is called.
     */
    private transient List<String> telphone;
    private transient List<String> group;

    public PeerNewInfo() {
    }

    /**
     * Twenty-two parameters in field order, which differs from ContactInfo's constructor (here
     * _telphone and _group follow unread, and sex, cellphone and the rest come after them), so
     * copying arguments across from the other class needs care; most parameters are Strings, so a
     * misordered call still compiles.
     */
    public PeerNewInfo(Long id, String uid, String user_id, String pid, String name, String company, String position, String relation, String requestDesc, String auth_flag, String time, int st, long msg_id, int unread, String _telphone, String _group, String sex, String cellphone, String department, String from_city, String busi_type, String pinyin) {
        this.id = id;
        this.uid = uid;
        this.user_id = user_id;
        this.pid = pid;
        this.name = name;
        this.company = company;
        this.position = position;
        this.relation = relation;
        this.requestDesc = requestDesc;
        this.auth_flag = auth_flag;
        this.time = time;
        this.st = st;
        this.msg_id = msg_id;
        this.unread = unread;
        this._telphone = _telphone;
        this._group = _group;
        this.sex = sex;
        this.cellphone = cellphone;
        this.department = department;
        this.from_city = from_city;
        this.busi_type = busi_type;
        this.pinyin = pinyin;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getRequestDesc() {
        return requestDesc;
    }

    public void setRequestDesc(String requestDesc) {
        this.requestDesc = requestDesc;
    }

    public String getAuth_flag() {
        return auth_flag;
    }

    public void setAuth_flag(String auth_flag) {
        this.auth_flag = auth_flag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSt() {
        return st;
    }

    /**
     * Stores any int unchanged; nothing in this class limits st to particular values.
     */
    public void setSt(int st) {
        this.st = st;
    }

    public long getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(long msg_id) {
        this.msg_id = msg_id;
    }

    public int getUnread() {
        return unread;
    }

    /**
     * Stores any int unchanged; no check keeps unread at or above 0.
     */
    public void setUnread(int unread) {
        this.unread = unread;
    }

    public String get_telphone() {
        return _telphone;
    }

    public void set_telphone(String _telphone) {
        this._telphone = _telphone;
    }

    public String get_group() {
        return _group;
    }

    public void set_group(String _group) {
        this._group = _group;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getFrom_city() {
        return from_city;
    }

    public void setFrom_city(String from_city) {
        this.from_city = from_city;
    }

    public String getBusi_type() {
        return busi_type;
    }

    public void setBusi_type(String busi_type) {
        this.busi_type = busi_type;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen by this object.
     */
    public List<String> getTelphone() {
        return telphone;
    }

    public void setTelphone(List<String> telphone) {
        this.telphone = telphone;
    }

    public List<String> getGroup() {
        return group;
    }

    /**
     * Keeps the caller's list reference as given, or null; _group is not updated from it.
     */
    public void setGroup(List<String> group) {
        this.group = group;
    }
}
