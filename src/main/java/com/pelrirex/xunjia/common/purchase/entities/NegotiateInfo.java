/*
 * Describes a negotiation participant by name, avatar and uid. A nested extra object carries the
 * type and the chat card data.
 */
package com.pelrirex.xunjia.common.purchase.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * Negotiate entity
 */
public class NegotiateInfo extends BaseModel {

    @SerializedName("extra")
    public NegotiateInfoExtra extra;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("uid")
    public String uid;

}
