/*
 * Holds audit and cert values plus one nested ZSInfo record of uid, names, relation and auth_flag,
 * all kept as strings.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * {"errno":0,
 * "data":{"audit":1,"cert":0,
 * "xzs":{"uid":"","contact_name":"","nickname":"","relation":2,"auth_flag":1}},
 * "timestamp":"1494559315401154"}
 */
public class Smrz extends BaseInfo{
    public String audit;
    public String cert;
    public ZSInfo xzs;
    /**
     * Non-static inner class, so each instance is tied to an enclosing Smrz.
     */
    public class ZSInfo extends BaseInfo{
        public String uid;
        public String contact_name;
        public String nickname;
        public String relation;
        public String auth_flag;
    }
}
