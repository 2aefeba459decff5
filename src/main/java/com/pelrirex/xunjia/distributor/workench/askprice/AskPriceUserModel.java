/*
 * Holds one inquiry party's id, logo, name, QQ, phone, relation and auth flag as public string
 * fields with plain getters, and is Serializable so it can be passed in bundles or intents.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * The user who published or received an inquiry, with the contact data the list rows show.
 */
public class AskPriceUserModel extends BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID stops Java serialization from deriving one from the class shape, so
     * compatible changes such as added fields still read older serialized copies.
     */
    private static final long serialVersionUID = 1L;
    public String uid;
    public String logo;
    public String name;
    public String qq;
    public String phone;
    public String relation;
    public String authFlag;

    public String getUid() {
        return uid;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public String getQQ() {
        return qq;
    }

    public String getPhone() {
        return phone;
    }

    public String getRelation() {
        return relation;
    }

    public String getAuthFlag() {
        return authFlag;
    }
}
