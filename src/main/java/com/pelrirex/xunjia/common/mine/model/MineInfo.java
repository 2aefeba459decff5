/*
 * Carries a status string and an Items payload in which every profile field is an Item holding its
 * value together with an editable flag.
 */
package com.pelrirex.xunjia.common.mine.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class MineInfo extends BaseModel {

    public Items data;
    public String  status;


    /**
     * Each profile field uses this shape, so a field's value and its editable flag travel together
     * as strings.
     */
    public class Item extends BaseModel {
        public String value;
        public String editable;
    }

    public class Items extends BaseModel {

        public Item contact_tel;
        public Item dept;
        public Item nickname;
        public Item title;
        public Item zone_cn;
        public Item mobile;
        public Item sex;
        public Item job_time;
        public Item contact_name;
        public Item job_title;
        public Item avatar;
        public Item fax;
        public Item email;
        public Item qq;
        public Item zone_id;
        public Item self_intro;
        /**
         * 导游编号
         */
        public Item guideID;
    }


}
