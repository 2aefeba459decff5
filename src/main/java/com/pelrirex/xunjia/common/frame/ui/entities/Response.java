/*
 * Generic Gson wrapper with a selector string and a payload of type T, which is read from the JSON
 * key userInfo into data.
 */
package com.pelrirex.xunjia.common.frame.ui.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class Response<T> extends BaseModel{
    @SerializedName("selector")
    public String selector;
    @SerializedName("userInfo")
    public T data;
}
