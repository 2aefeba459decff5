/*
 * Profile fields, each an Item that pairs an editable flag with a value.
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * 我的信息
 */

public class MyInfo extends BaseInfo {

    /**
     * Both members are strings, so editable has to be compared as text, not as a boolean.
     */
    public static class Item extends BaseInfo {
        public String editable;
        public String value;
    }

    public Item nickname;
    public Item contact_name;
    public Item contact_tel;
    public Item mobile;
    public Item email;
    public Item self_intro;
    public Item dept;
    public Item fax;
    public Item title;
    public Item qq;
    public Item job_title;
    public Item job_time;
    public Item zone_cn;
    public Item zone_id;
    public Item guideID;
    public Item avatar;
}
