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
    public void a(String uid) {
        this.uid = uid;
    }

    /** Sets INFO_UID. */
    public void b(String info_uid) {
        this.info_uid = info_uid;
    }

    /** Sets NAME. */
    public void c(String name) {
        this.name = name;
    }

    /** Sets SEX. */
    public void d(String sex) {
        this.sex = sex;
    }

    /** Sets RELATION. */
    public void e(String relation) {
        this.relation = relation;
    }

    /** Sets POSITION. */
    public void f(String position) {
        this.position = position;
    }

    /** Sets DEPARTMENT. */
    public void g(String department) {
        this.department = department;
    }

    /** Sets COMPANY. */
    public void h(String company) {
        this.company = company;
    }

    /** Sets BUSI_TYPE. */
    public void i(String busi_type) {
        this.busi_type = busi_type;
    }

    /** Sets AUTH_FLAG. */
    public void j(String auth_flag) {
        this.auth_flag = auth_flag;
    }

    /** Sets FROM_CITY. */
    public void k(String from_city) {
        this.from_city = from_city;
    }

    /** Sets CELLPHONE. */
    public void l(String cellphone) {
        this.cellphone = cellphone;
    }

    /** Sets TELPHONES. */
    public void m(String telphones) {
        this.telphones = telphones;
    }

    /** Sets GROUP_IDS. */
    public void n(String group_ids) {
        this.group_ids = group_ids;
    }
}
