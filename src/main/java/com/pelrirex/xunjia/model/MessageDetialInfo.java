/*
 * Serializable response wrapper made of a status and a MessageDetialInfoData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class MessageDetialInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = 5096925705701300833L;

    public String status;

    public MessageDetialInfoData data;

}
