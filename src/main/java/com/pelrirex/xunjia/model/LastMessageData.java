/*
 * Payload of latest updates: points, a NewPush block, lists of chat messages and notices, a time,
 * a cert mask and a sync block.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

public class LastMessageData extends BaseModel {

    /**
     * 金额
     */
    public String jifen;
    public NewPush newPush;
    public List<MessageSms> sms;
    public List<MessageNotice> notice;
    public String time;
    public String certMask;
    public SYNC sync;
}
