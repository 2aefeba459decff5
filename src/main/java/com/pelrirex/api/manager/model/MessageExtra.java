package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * <pre>
 * web_detail_url
 * web_preview_url
 * web_height
 * msg_type
 * msg_type_cn
 * </pre>
 */
public class MessageExtra extends BaseInfo {
    /**
     * web_height is a String like every field here, so numeric use needs parsing first.
     */
    public String web_detail_url;
    public String web_preview_url;
    public String web_height;
    public String msg_type_cn;
    // 消息类型：1小助手,2系统,3导游小二,4web链接,5san语音
    public String msg_type;
}
