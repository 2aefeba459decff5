/*
 * Response wrapper with a status and a LastMessageData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

public class LastMessage extends BaseModel {
    /**
     * 状态
     */
    public String status;
    public LastMessageData data;

}
