/*
 * Payload carried by ChatRequest, holding a single message id.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

public class ChatRequestData extends BaseModel {


    /**
     * 自动生成的ID
     */
    public String msgid;
}
