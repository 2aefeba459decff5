package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 * <pre>
 * "data": {
 * "user_list": [
 * {
 * "avatar": "",
 * "uid": "",
 * "name": "",
 * "type": "3",
 * "company": ""
 * }
 * ],
 * "postNum": "7",
 * "costJifen": "42",
 * "total_page": "1",
 * "per-page": "30"
 * }
 * </pre>
 */
public class MessageGroupCostDetail extends BaseInfo {

    public String page;
    public String perPage;

    public class GroupCostDetail extends BaseInfo {
        public String uid;
        public String avatar;
        public String name;
        public String type; //1普通 2认证 3顶级
        public String company;
        public String position;

        /**
         * isCheck is not in the sample response and starts as false.
         */
        public boolean isCheck;
    }

    /**
     * postNum and costJifen repeat the MessageGroupCost fields with the same string types.
     */
    public String postNum;
    public String costJifen;

    public List<GroupCostDetail> user_list;

}
