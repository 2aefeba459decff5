package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 消息提醒
 */
public class MessageSms extends BaseModel {

    /**
     * 消息状态：history ：消息记录；send_error:消息错误
     */
    public static String STATE_HISTORY = "history";
    /**
     * state is compared against these strings. These statics are not final.
     */
    public static String STATE_SEND_ERROR = "send_error";

    /**
     * 到达消息ID
     */
    public String to;
    /**
     * 发送ID
     */
    public String fr;
    /**
     * 时间来源： 话消息
     */
    public String time;
    /**
     * 该ID为通知的ID
     */
    public String id;
    /**
     * 展示在通知消息底部信息框中，
     */
    public String ct;

    /**
     * 消息已读状态,1：已读 0：未读 local
     */
    public String isread_local;//本地消息:
    /**
     * 发送的消息状体:服务器返回状态
     */
    public String state;
    /**
     * 用户ID
     */
    public String user_id;

    public static String ISGROUP_UNREAD = "1";//本地消息:消息未读
    public static String ISGROUP_READED = "2";//已读
    /**
     * sending starts as false on every new instance.
     */
    public boolean sending = false;
    public String isr;//local 分组是否已读0未读 1已读
    public String isg;//local 是否已加入了分组c分批处理，若有数据，则为1，若已处理过则为2，否则为0


    /***
     * 消息未读：0
     * 消息已读：1
     ***/
    public static String UNREAD = "0";
    /**
     * Here UNREAD is "0" and ISREAD is "1", the reverse of MessageNotice's codes.
     */
    public static String ISREAD = "1";
}
