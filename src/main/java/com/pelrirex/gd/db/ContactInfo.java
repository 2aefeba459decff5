package com.pelrirex.gd.db;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * Entity of table "CONTACT_INFO" (one row per stored item).
 */
public class ContactInfo {

    Long id;
    String uid;
    String info_uid;
    String name;
    String sex;
    String relation;
    String position;
    String department;
    String company;
    String busi_type;
    String auth_flag;
    String from_city;
    String cellphone;
    String telphones;
    String group_ids;

    public ContactInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Sets UID. */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** Sets INFO_UID. */
    public void setInfoUid(String info_uid) {
        this.info_uid = info_uid;
    }

    /** Sets NAME. */
    public void setName(String name) {
        this.name = name;
    }

    /** Sets SEX. */
    public void setSex(String sex) {
        this.sex = sex;
    }

    /** Sets RELATION. */
    public void setRelation(String relation) {
        this.relation = relation;
    }

    /** Sets POSITION. */
    public void setPosition(String position) {
        this.position = position;
    }

    /** Sets DEPARTMENT. */
    public void setDepartment(String department) {
        this.department = department;
    }

    /** Sets COMPANY. */
    public void setCompany(String company) {
        this.company = company;
    }

    /** Sets BUSI_TYPE. */
    public void setBusiType(String busi_type) {
        this.busi_type = busi_type;
    }

    /** Sets AUTH_FLAG. */
    public void setAuthFlag(String auth_flag) {
        this.auth_flag = auth_flag;
    }

    /** Sets FROM_CITY. */
    public void setFromCity(String from_city) {
        this.from_city = from_city;
    }

    /** Sets CELLPHONE. */
    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    /** Sets TELPHONES. */
    public void setTelphones(String telphones) {
        this.telphones = telphones;
    }

    /** Sets GROUP_IDS. */
    public void setGroupIds(String group_ids) {
        this.group_ids = group_ids;
    }
}
