package com.pelrirex.gd.db;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * Entity of table "CONTACT_GROUP" (one row per stored item).
 */
public class ContactGroup {

    Long id;
    String uid;
    String group_id;
    String group_name;

    public ContactGroup() {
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

    /** Sets GROUP_ID. */
    public void setGroupId(String group_id) {
        this.group_id = group_id;
    }

    /** Sets GROUP_NAME. */
    public void setGroupName(String group_name) {
        this.group_name = group_name;
    }
}
