/*
 * Generic response envelope that Gson fills from the JSON keys code, msg and data, where the type
 * of data comes from T.
 */
package com.pelrirex.gdc.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T>{

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public T data;



}
