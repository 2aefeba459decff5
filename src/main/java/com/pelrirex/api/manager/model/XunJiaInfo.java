/*
 * Holds one page of posts: a total, next_page, a paging mode and XunJia entries, each with a
 * nested poster User. Both nested classes are inner classes, so they need an enclosing XunJiaInfo.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

import java.util.List;

/**
 * {"errno":0,
 "data":{"total":1,
    "next_page":2,
    "next_page_mode":1,
    "list":[{"user":{
        "uid":"","authFlag":"0","name":"","phone":"","relation":"1"},
        "ftype":1,"flag":0,"area":"QWE测试","link":"","visit":"","xunjia_id":"1141553","subType":32,
        "QQ":"","content":"QWE测试QWE测试QWE测试","post_time":"1483406190","type":1,"xunjia_type":8}]},
 "timestamp":"1483575994020931"}
 */
public class XunJiaInfo extends BaseInfo{

    /**
     * This nested User holds the poster's details and is a separate class from
     * com.pelrirex.api.manager.model.User.
     */
    public class User extends BaseInfo{
        public String uid;
        public String authFlag;
        public String name;
        public String phone;
        /**
         * 1好友
         */
        public String relation;
        public String logo;
        public String QQ;
    }

    public class XunJia extends BaseInfo{
        /**
         * Inside this class, the simple name User resolves to the nested class, not to the model
         * User.
         */
        public User user;
        public int ftype;
        public int flag;
        public String area;
        public String link;
        public String visit;
        public String xunjia_id;
        public String purchase_quantity;//采购数量
        public String QQ;
        public String content;
        public String post_time;
        public int type;

        /**
         * subType (int) and subtype (String) are separate fields; JSON keys are case-sensitive, so
         * each one matches only its own key.
         */
        public int subType;
        public String subtype;
        public int xunjia_type;

        public String createAt;
        // 有效期
        public String expireAt;
        // 最新报价
        public String eP;
        // 供采体系专属字段 标题
        public String askprice_title;
        // 供采体系专属字段 内容简介
        public String askprice_content;
        /**
         * The nested user also has a name and a phone; these are separate fields that belong to
         * the post.
         */
        public String name;
        public String phone;


    }

    /**
     * The paging values are ints, unlike most of the post fields.
     */
    public int total;
    public int next_page;
    public int next_page_mode; //0 普通询价  1 大拉黑询价
    public List<XunJia> list;
}
