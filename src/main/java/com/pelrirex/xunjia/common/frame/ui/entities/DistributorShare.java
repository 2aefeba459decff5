/*
 * Share content read by Gson: a title, text, an image link and a target link. The SerializedName
 * annotations fix the JSON keys, so the fields can be renamed without changing them.
 */
package com.pelrirex.xunjia.common.frame.ui.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DistributorShare extends BaseModel {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("img_url")
    public String img_url;
    @SerializedName("url")
    public String url;
}
