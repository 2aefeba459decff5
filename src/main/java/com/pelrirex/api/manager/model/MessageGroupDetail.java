package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 * <pre>
 * {
 * "errno": 0,
 * "data": {
 * "totalNum": "7",
 * "responseNum": 4,
 * "sendList": [
 * {
 * "name": "11111",
 * "state": "1",
 * "id": "1111",
 * "start_p": "3",
 * "end_p": "5"
 * },
 * {
 * "name": "22222",
 * "state": "0",
 * "id": "2222",
 * "start_p": "6",
 * "end_p": "7"
 * },
 * {
 * "name": "133333",
 * "state": "-1",
 * "id": "1111",
 * "start_p": "1",
 * "end_p": "2"
 * }
 * ]
 * }
 * }
 * </pre>
 */

public class MessageGroupDetail extends BaseInfo {

    public class GroupDetail extends BaseInfo {
        public String id;
        public String name;
        public String state;
        /**
         * These are ints although the sample quotes them, for example "3" and "5".
         */
        public int start_p;
        public int end_p;
    }

    /**
     * totalNum comes quoted as "7" and responseNum bare as 4; both map to int.
     */
    public int totalNum;
    public int responseNum;
    public List<GroupDetail> sendList;
}
