/*
 * Response wrapper with a status string and a ChatRequestData payload.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 询价类型消息返回信息
 */
public class ChatRequest extends BaseModel {

    /**
     * 状态： 1，0，-1
     */
    public String status;

    public ChatRequestData data;
}
