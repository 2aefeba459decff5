/*
 * Carries a status string and a nested payload, named Balance, whose single string field is
 * daoyou_rank.
 */
package com.pelrirex.xunjia.common.mine.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class MineGuideInfo extends BaseModel {
    public Balance data;
    public String  status;

    public class Balance extends BaseModel {
        public String daoyou_rank;
    }
}
