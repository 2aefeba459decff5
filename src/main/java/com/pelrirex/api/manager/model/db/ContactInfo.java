/*
 * Holds one address-book contact as a plain bean: the constructor and setters store each value
 * unchanged and the getters hand it back. It also implements the indexablerv IndexableEntity
 * interface, whose callbacks read and write the same name and pinyin fields the rest of the app
 * uses. Phone numbers and groups exist twice, as plain strings and as transient lists, and nothing
 * in this class converts one form into the other.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 * 通讯录联系人 (a contact of the user's address book), stored per user.
 */
public class ContactInfo extends BaseInfo implements me.yokeyword.indexablerv.IndexableEntity {

    /**
     * Boxed Long, so it is null after the no-argument constructor until a caller sets it.
     */
    private Long id;
    private String uid;
    private String user_id;
    private String name;
    private String company;
    private String position;
    private String department;
    private String sex;
    private String cellphone;
    private String from_city;
    private String busi_type;
    private String auth_flag;
    private String relation;
    /**
     * Also written by setFieldPinyinIndexBy, so the index library's callback and setPinyin change
     * the same value.
     */
    private String pinyin;
    /**
     * String forms of the phone numbers and groups; unlike the lists below, these are constructor
     * arguments.
     */
    private String _telphone;
    private String _group;
    private String time;
    /**
     * Transient, so Java serialization skips both lists; they are not constructor parameters and
     * stay null until setTelphone or setGroup is called.
     */
    private transient List<String> telphone;
    private transient List<String> group;

    public ContactInfo() {
    }

    /**
     * Parameters follow the field declaration order, with the two transient lists left out; every
     * argument after id is a String, so two swapped arguments still compile and silently land in
     * the wrong fields.
     */
    public ContactInfo(Long id, String uid, String user_id, String name, String company, String position, String department, String sex, String cellphone, String from_city, String busi_type, String auth_flag, String relation, String pinyin, String _telphone, String _group, String time) {
        this.id = id;
        this.uid = uid;
        this.user_id = user_id;
        this.name = name;
        this.company = company;
        this.position = position;
        this.department = department;
        this.sex = sex;
        this.cellphone = cellphone;
        this.from_city = from_city;
        this.busi_type = busi_type;
        this.auth_flag = auth_flag;
        this.relation = relation;
        this.pinyin = pinyin;
        this._telphone = _telphone;
        this._group = _group;
        this.time = time;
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

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public String getAuth_flag() {
        return auth_flag;
    }

    public void setAuth_flag(String auth_flag) {
        this.auth_flag = auth_flag;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this contact.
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

    public void setGroup(List<String> group) {
        this.group = group;
    }

    /**
     * The text the indexed contact list sorts and shows by: the name.
     */
    public String getFieldIndexBy() {
        return name;
    }

    /**
     * Writes straight into name, so an index-library call here renames the contact, and getName
     * returns the new text.
     */
    public void setFieldIndexBy(String indexField) {
        this.name = indexField;
    }

    /**
     * Stores into pinyin, the same field getPinyin returns; the name is not touched.
     */
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
