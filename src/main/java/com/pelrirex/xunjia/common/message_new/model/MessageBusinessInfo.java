/*
 * Parsed business-message list response: a status string plus a data block with paging and read
 * markers and the message list.
 */
package com.pelrirex.xunjia.common.message_new.model;

import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

import java.util.List;

public class MessageBusinessInfo extends JsonModel {

    public String status ;

    public MessageBusinessDataInfo data;

    /**
     * Non-static inner classes, so an instance needs an enclosing MessageBusinessInfo object.
     */
    public class MessageBusinessDataInfo extends JsonModel {

        public String load_completed;
        public String time;
        public String recent_read;
        public List<MessageBusiness> messages;

    }

    public class MessageBusiness extends JsonModel {
        public String uid;
        public String title;
        public String link;
        public String image_url;
        public String time;
        public String type;
        public String link_txt;
        public String id;
        /**
         * Flags and timestamps such as pinned and unread are kept as raw strings, not parsed.
         */
        public String pinned;
        public String pinned_expired_at;
        public String content;
        public String unread;

    }

}
