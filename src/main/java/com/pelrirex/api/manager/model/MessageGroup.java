package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
*        "data": {
*        "total": "12",
*        "list": [
*        {
*        "title": "2017年03月04日发送",
*        "content": "• 文字1 文字1 文字1 文字1 文字1 文字1\n• 文字2 文字2 文字2 文字2",
*        "imgUrl": "",
*        "createTime": "1488597800",
*        "id": "64",
*        "state": "-1"
*        },
*        {
*        .............
 */
public class MessageGroup extends BaseInfo {
    public class Group extends BaseInfo {
        public String id;
        public String title;
        public String createTime;
        public String content;
        public String imgUrl;
        public String state; //0 未开始 1已完成 -1 失败

        /**
         * These match the state codes above; compare them with equals, since state is a String.
         */
        public static final String STATE_WAITING = "0";
        public static final String STATE_SUCCESSED = "1";
        public static final String STATE_FAILD = "-1";
    }

    /**
     * total is an int although the sample sends it quoted, as "12".
     */
    public int total;
    public List<Group> list;

}
