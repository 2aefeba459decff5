/*
 * Records one relation between two users as a plain bean of ids, an int relation code and a time
 * string, stored and returned unchanged.
 */
package com.pelrirex.api.manager.model.db;

import com.pelrirex.api.BaseInfo;

/**
 * 两个用户之间的关系 (relation between the user uid and the friend fuid).
 */
public class NimContactRelate extends BaseInfo {

    private Long id;
    private String uid;
    private String fuid;
    /**
     * Int here, while ContactInfo and PeerNewInfo keep relation as a String, so copying between
     * them needs an explicit conversion.
     */
    private int relation;
    private String time;

    public NimContactRelate() {
    }

    /**
     * uid and fuid are adjacent Strings; swapping them compiles and reverses the direction of the
     * relation.
     */
    public NimContactRelate(Long id, String uid, String fuid, int relation, String time) {
        this.id = id;
        this.uid = uid;
        this.fuid = fuid;
        this.relation = relation;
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

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
