/*
 * Upload reply with public fields: a code, a message, and data holding one url plus a list of size
 * and url pairs.
 */
package com.pelrirex.linechat.ui.model;

import java.util.List;

public class UploadPicResponse extends LineChatBaseInfo {

    public int code;
    public String message;
    public Data data;

    public class Data extends LineChatBaseInfo {
        public String url;
        public List<Size> sizes;
    }

    public class Size extends LineChatBaseInfo {
        public String size;
        public String url;

    }
}
