/*
 * Common base for the models, holding a requestId that can be set but is not read here.
 */
package com.pelrirex.gdc.model;

public abstract class BaseModel {

    /**
     * 请求流水号
     */
    private String requestId;

    public void setRequestId(String requestId){
        this.requestId = requestId;
    }
}
