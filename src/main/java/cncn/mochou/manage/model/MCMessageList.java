/*
 * Gson model of a page of messages with total and unread counts. Each message has a status, lines
 * of text and an extras target and value pair.
 */
package cncn.mochou.manage.model;

import cncn.mochou.MCBaseInfo;

import java.util.List;

public class MCMessageList extends MCBaseInfo {


    public int total;
    public int unread;
    public List<MessagesBean> messages;

    /**
     * Returns the same list as the public field, and null when the key is absent.
     */
    public List<MessagesBean> getMessages() {
        return messages;
    }

    public static class MessagesBean extends MCBaseInfo {

        public String id;
        public String title;
        public String created_at;
        public int status;
        public List<String> message;
        public ExtrasBean extras;

        public static class ExtrasBean extends MCBaseInfo {

            public String target;
            public String value;
        }
    }
}
