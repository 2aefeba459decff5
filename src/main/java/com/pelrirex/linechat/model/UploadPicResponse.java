/*
 * Holds a picture-upload reply: a numeric code, a message and a Data part with a url and a sizes
 * string. Data and Size are non-static inner classes.
 */
package com.pelrirex.linechat.model;

import com.pelrirex.linechat.model.base.BaseModel;

import java.io.Serializable;

public class UploadPicResponse extends BaseModel implements Serializable {
    public int code;
    public String message;
    public Data data;

    public class Data extends BaseModel {
        public String url;
        public String sizes;
    }

    public class Size extends BaseModel {
        public String url;
        public String size;
    }
}
