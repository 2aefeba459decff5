/*
 * Model for another user's home page: a status string plus an OtherInfo payload of profile and
 * contact fields, all held as strings.
 */
package com.pelrirex.xunjia.common.mine;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * @类说明：他人主页模型
 */
public class OtherHomePageInfo extends BaseModel {

    public String status;
    public OtherInfo data;

    /**
     * A non-static inner class, so each OtherInfo instance belongs to an enclosing
     * OtherHomePageInfo instance.
     */
    public class OtherInfo extends BaseModel {
        public String relation; // 和对方的关系
        public String nickname;
        public String avatar;
        public String job_time; // 从业时间
        public String contact_name; // 联系人姓名
        public String contact_tel; // 联系电话
        public String mobile; // 手机
        public String qq; // QQ
        public String email;
        public String fax;
        public String auth_flag; // 认证信息
        public String smrz; // 实名认证
        public String last_login_time; // 最近登陆时间
        public String self_intro; // 个人简介
        public String dept; // 所属部门
        public String job_title;

        public String main_business; // 主营业务
        public String guwen_level; // 顾问级别
        public String title;
    }


}
