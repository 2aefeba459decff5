package com.pelrirex.gd.db;

/**
 * The project's generated greenDAO classes for the message database "db_message" (missing from the tree); written from MessageStore's use.
 * Entity of table "MESSAGE_BUSINESS_ID_POINT" (one row per stored item).
 */
public class MessageBusinessIdPoint {

    Long id;
    String uid;
    String msg_id;

    public MessageBusinessIdPoint() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
