package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

/**
 * The signed-in merchant (MC) user.
 */
public class MCUser extends MCBaseInfo {
    public String uid;
    public String contact_name;
    /** the merchant web session (PHPSESSID) and when it ends, in seconds */
    public int expired_at;
    public String session_id;

    public String getUid() {
        return uid;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public int getExpired_at() {
        return expired_at;
    }

    public String getSession_id() {
        return session_id;
    }
}
