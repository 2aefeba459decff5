/*
 * Parsed peer-message list response: status, then a data block with paging and read markers and
 * the messages, each of which may carry an Extra block of web preview details. Extra writes itself
 * back to JSON by hand.
 */
package com.pelrirex.xunjia.common.message_new.model;

import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

import java.util.List;

public class MessagePeerInfo extends JsonModel {

    public String status ;

    public MessagePeerDataInfo data;

    public class MessagePeerDataInfo extends JsonModel {
        public String load_completed;
        public String time;
        public String recent_read;
        public List<MessagePeer> messages;

    }

    public class MessagePeer extends JsonModel {
        public String id;
        public String content;
        public String time;
        public String uid;
        public String type;
        public String isresponse;
        public String jifen;
        public String from;
        public String to;
        public String unread;
        /**
         * Nested object, written out through its own toJson override.
         */
        public Extra extra;
        public String is_group;
        public String image_url;
    }

    public class Extra extends JsonModel {
        public String web_preview_url;
        public String web_detail_url;
        public String web_height;
        public String msg_type;
        public String msg_type_cn;

        @Override
        public String toJson() {
            // Builds the JSON by concatenation: all five keys always appear, as string values
            // inserted verbatim without escaping, so a null field becomes "null" in quotes, e.g.
            // web_height 200 gives "web_height":"200".
            return  "{\"web_preview_url\":\"" + web_preview_url + "\","
                    + "\"web_detail_url\":\"" + web_detail_url + "\","
                    + "\"web_height\":\"" + web_height + "\","
                    + "\"msg_type\":\"" + msg_type + "\","
                    + "\"msg_type_cn\":\"" + msg_type_cn + "\"}";
        }
    }

}
