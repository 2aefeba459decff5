package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

/**
 * The signed-in merchant (MC) user.
 */
public class MCUser extends MCBaseInfo {
    public String uid;
    public String contact_name;

    public String getUid() {
        return uid;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }
}
