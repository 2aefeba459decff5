/*
 * Real-name authentication status; isAuthorized is true only when authState is 1, so 0 or any
 * other value counts as not authorized.
 */
package com.pelrirex.gdc.model;

import com.google.gson.annotations.SerializedName;

public class RealAuthInfo extends BaseModel{

    /**
     * 认证状态：
     * 1：已认证
     */
    @SerializedName("authState")
    public int authState;


    public boolean isAuthorized(){
        return authState == 1 ;
    }
}
