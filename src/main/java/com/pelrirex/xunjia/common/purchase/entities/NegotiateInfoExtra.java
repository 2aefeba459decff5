/*
 * Nested part of a negotiation entry: a type string plus the chat card read from the JSON key
 * userdata.
 */
package com.pelrirex.xunjia.common.purchase.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * NegotiateInfoExtra
 */
public class NegotiateInfoExtra extends BaseModel {

    @SerializedName("userdata")
    public ChatData chatData;


    @SerializedName("type")
    public String type;
}
