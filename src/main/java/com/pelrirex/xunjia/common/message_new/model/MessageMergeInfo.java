/*
 * One merged message entry that can stand for several message sources, with type holding one of
 * the codes in Type and the other fields kept as strings.
 */
package com.pelrirex.xunjia.common.message_new.model;

import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

public class MessageMergeInfo extends JsonModel {
    public String chatUid ;
    public String type ;
    public String chatType ;
    public String msgId ;
    public String content ;
    public String unread ;
    public String time ;

    //type
    public class Type extends JsonModel {
        /**
         * Codes are the strings "0" to "8", so match them against type with equals, not ==.
         */
        public final static String MsgSystemNotices = "0";
        public final static String MsgTouristShop = "1";
        public final static String MsgPeerB2b = "2";
        public final static String MsgSystemAnnouncement = "3";
        public final static String MsgSystemEvent = "4";
        public final static String MsgPeerAdvertise = "5";
        public final static String MsgPeerChating = "6";
        public final static String MsgTouristConsult = "7";
        public final static String MsgTouristTrends = "8";
    }

}
