/*
 * Groups the data of one latest-message response: push counters, sync markers, SMS and notice
 * lists, two timelines of chat summaries and three certification ints. Four static nested types
 * give the nested objects their shape. MessageKefu wraps an unread count together with a
 * MessageLatKefu last message, and customerTimeLine and visitorComments are both lists of it.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.MessageSms;

import java.util.List;

/**
     * {"errno":0,"data":{
     * "newPush":{
     * "newsReply":6,
     * "xunjiaToMeNew":5,
     * "weidanToMeNew":5
     * },"coupon":"0",
     * "sync":{
     * "readedNt":"1",
     * "readedCt":"1"
     * },
     * "sms":[],
     * "notice":[],
     * "customerTimeLine":[],
     * "visitorComments":[],
     * "time":""
     * },"timestamp":"1486798978740299"}
     */
public class MessageLatest extends BaseInfo {

    /**
     * These counters are strings, so callers must parse them before doing any arithmetic.
     */
    public static class MessagePush extends BaseInfo {
        public String newsReply;
        public String xunjiaToMeNew;
        public String weidanToMeNew;
    }

    public static class MessageLatKefu extends BaseInfo {
         public String name;
         public String time;
         public String uid;
         public String text;
    }

    public static class MessageKefu extends BaseInfo {
        public int unread;
        public MessageLatKefu last_msg;
    }

    public static class MessageSync extends BaseInfo {
        public String readedNt;
        public String readedCt;
    }

    public MessagePush newPush;
    public String jifen;
    public String time;
    public List<MessageSms> sms;
    // 消息落地 时间戳
    public MessageSync sync;
    public List<MessageNotice> notice;
    public  List<MessageKefu> customerTimeLine;
    public  List<MessageKefu> visitorComments;

    /**
     * These three fields have the same names and int type as the three cert fields in User.
     */
    public   int certProcessingMask;
    public   int certFailedMask;
    public   int certMask;
}
