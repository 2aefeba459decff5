/*
 * Serializable note record with a contact method and value, a remark, a reply state, a product
 * name, and creation and reply times, all as strings.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class MessageDetialInfoDataNote extends BaseModel implements Serializable {

    private static final long serialVersionUID = -4641522623412639759L;
    /**
     * ID
     */
    public String note_id;

    /**
     * 联系人信息，如QQ之类
     */
    public String contact_method;

    /**
     * 联系方式
     */
    public String contact;

    /**
     * 备注说明
     */
    public String info;

    /**
     * 状态(0:未回复， 1:已回复)
     */
    public String reply;

    /**
     * 产品名称
     */
    public String product_name;

    /**
     * Both times are plain strings, and this class enforces no format on them.
     */
    public String create_at;
    public String reply_time;

}
